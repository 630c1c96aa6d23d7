/*
 * Seat record holding a position, a free flag and the occupant's slotId.
 */
package com.quanevia.mc;

public final class Slot {
    
    int x;
    
    int y;
    
    boolean ready;
    
    int lane;
    
    int slot;

}
