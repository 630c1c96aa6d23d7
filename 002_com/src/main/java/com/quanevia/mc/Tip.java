package com.quanevia.mc;

/**
 * Fields keep Java defaults: text is null and id is zero.
 */
public final class Tip {
    String text;
    byte   id;
}
