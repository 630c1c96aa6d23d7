package com.quanevia.mc;

/**
 * Fields keep Java defaults: label is null and kind is zero.
 */
public final class Tip {
    String label;
    byte   kind;
}
