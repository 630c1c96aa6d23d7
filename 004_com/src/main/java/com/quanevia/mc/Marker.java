/*
 * Holds a single integer index that starts at zero.
 */
package com.quanevia.mc;

public final class Marker {

	int index = 0;
	
}
