/*
 * Holds an integer and an optional ChainNode chain, written as text: the number, then, if nodes
 * exist, a comma and each node's column and row as two characters.
 */
package com.velritix.basiccore;

public final class ArrayRef extends Variable
{
	int number;
	ChainNode chars;


	ArrayRef()
	{
		super(1008, true);
		this.number = 0;
		this.chars = null;
	}


	ArrayRef(int n)
	{
		super(1008, true);
		this.number = n;
		this.chars = null;
	}

	@Override
	public String toString()
	{
		String ret = Integer.toString(number);
		if( chars != null ) {
			ret += ",";
			for( ChainNode cn = chars; cn != null; cn = cn.next ) {
				ret += (char)cn.column;
				ret += (char)cn.row;
			}
		}
		return ret;
	}


	/**
	 * Fails only when field 0 is not an integer; "3,AB" yields number 3 and one node set from 'A'
	 * and 'B'.
	 */
	public boolean parse(String str)
	{
		char c;
		int iPointer;

		try {
			this.number = Integer.parseInt(DelimitedText.getField(str, 0, ','));
		} catch (Exception e) {
			return false;
		}

		str = DelimitedText.getField(str, 1, ',');
		chars = null;

		// A second field shorter than two characters leaves chars null.
		if( str.length() > 1 ) {
			ChainNode cn = new ChainNode();
			this.chars = cn;
			iPointer = 0;
			while( iPointer < str.length() ) {
				c = str.charAt(iPointer++);
				cn.setPosition(c, str.charAt(iPointer++));
				if( iPointer < str.length())
					cn = cn.addNext();
			}
		}

		return true;
	}

}
