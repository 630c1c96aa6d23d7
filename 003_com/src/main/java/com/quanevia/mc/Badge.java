/*
 * Plain pair of a kind code and a text label.
 */
package com.quanevia.mc;

public final class Badge {
    
    byte kind;
    
    String label;
}
