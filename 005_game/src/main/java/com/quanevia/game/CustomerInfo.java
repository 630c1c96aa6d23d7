package com.quanevia.game;

/**
 * One quiz record: the question, its two answers, and which soft key is right (1 left, 2 right).
 */
final class CustomerInfo {
	String question;
	String firstAnswer;
	String secondAnswer;
	/**
	 * One of the two soft-key codes above, 1 or 2.
	 */
	byte correctKey;
}
