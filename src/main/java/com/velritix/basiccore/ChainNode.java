/*
 * Node of a singly linked chain of column/row positions; addNext replaces any existing successor
 * with a new node at 0,0 and returns it.
 */
package com.velritix.basiccore;

public final class ChainNode {
	int row;
	int column;
	ChainNode next;

	public final void setPosition(int column, int row) {
		this.column = column;
		this.row = row;
	}

	public final ChainNode addNext() {
		this.next = new ChainNode();
		return this.next;
	}

	ChainNode() {
		this.next = null;
		this.row = 0;
		this.column = 0;
	}
}
