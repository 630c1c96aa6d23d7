package com.quanevia.mc;

/**
 * A quiz question, its answers A and B, and which of them is right (1 A, 2 B).
 */
public final class Quiz {
    
    String question = null;
    
	String answerA = null;
    
	String answerB = null;

    /**
     * This is 0 until set. The tests press left soft for 1 and right soft otherwise.
     */
    byte rightAnswer = 0;
}
