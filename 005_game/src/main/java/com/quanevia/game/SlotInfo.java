package com.quanevia.game;

/**
 * A seat for a role; Role reads posX/posY and writes roleId.
 */
public final class SlotInfo {
	int  posX;
	int  posY;
	/**
	 * Role sets this false when it takes the slot and true again when it leaves.
	 */
	boolean free; // true while no role sits here
	int  kind;
	int  roleId;
}
