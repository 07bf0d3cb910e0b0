/*
 * Plain holder pairing one program line's text with a timestamp.
 */
package com.velritix.basiccore;

public final class ProgramLine {
	String text;
	long timestamp;
}
