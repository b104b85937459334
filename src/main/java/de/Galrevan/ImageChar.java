/*
 * Holds a full block and three shade characters; the command draws avatars with BLOCK.
 */
package de.Galrevan;

public enum ImageChar {

	BLOCK('\u2588'),
	  Dark_SHADE('\u2593'),
	  MEDIUM_SHADE('\u2592'),
	  LIGHT_SHADE('\u2591');
	
	
	
	
	
	private char c;

	private ImageChar(char c) {
		this.c = c;
	}
	
	public char getChar() {
		return c;
	}

	
	
}
