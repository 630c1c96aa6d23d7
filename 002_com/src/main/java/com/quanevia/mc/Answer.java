package com.quanevia.mc;

/**
 * The text fields start null and correctOption starts at zero.
 */
public final class Answer {
    String question = null;
    String optionA  = null;
    String optionB  = null;
    byte   correctOption = 0;

    public Answer() {
    }
}
