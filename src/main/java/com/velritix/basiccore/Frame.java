/*
 * Stack record for VariableStore frames: a code (-4 until set), a line, and whether popping it
 * clears its scope.
 */
package com.velritix.basiccore;

final class Frame {
	final VariableStore owner;
	int code;
	int line;
	boolean scoped;

	Frame(VariableStore owner) {
		this.code = -4;
		this.line = 0;
		this.scoped = false;
		this.owner = owner;
		this.code = -4;
		this.line = 0;
		this.scoped = false;
	}
}
