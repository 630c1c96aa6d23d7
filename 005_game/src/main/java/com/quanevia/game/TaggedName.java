/*
 * Plain holder that pairs a one-byte tag with a text label.
 */
package com.quanevia.game;

public final class TaggedName {
	byte tag;
	String label;
}
