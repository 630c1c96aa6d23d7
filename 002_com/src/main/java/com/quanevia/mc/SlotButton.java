package com.quanevia.mc;

public final class SlotButton {
    int level;
    int score;
    int lives;
    int timer;
    int combo;

    /**
     * All five counters start at zero.
     */
    public SlotButton() {
        level = 0;
        score = 0;
        lives = 0;
        timer = 0;
        combo = 0;
    }
}
