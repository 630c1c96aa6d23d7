package com.quanevia.mc;

/**
 * The text fields start null and kind starts at zero.
 */
public final class Answer {
    String title  = null;
    String artist = null;
    String path   = null;
    byte   kind   = 0;

    public Answer() {
    }
}
