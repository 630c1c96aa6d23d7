package com.quanevia.mc;

/**
 * Holds title, subtitle, hint text and a level number.
 */
public final class EbFrame {
    
    String title = null;
    
	String subtitle = null;
    
	String hint = null;

    byte level = 0;
}
