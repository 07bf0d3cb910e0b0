/*
 * Wraps a single double together with its constant flag. encodeText appends the tag and the value
 * as tab-separated fields, and decodeText checks the tag before reading the value back, returning
 * the text that follows it.
 */
package com.velritix.basiccore;

public final class BoolHeader extends Variable
{
	double value;

	BoolHeader(boolean isConstant, double value)
	{
		super(1003, isConstant);
		this.value = value;
	}

	public final Variable copy()
	{
		// The copy keeps the same constant flag as well as the value.
		Variable result = new BoolHeader(constant, value);
		return result;
	}

	public final String encodeText(String s)
	{
		if (s.length() > 0)
			s = s + "\t";
		s = s + Integer.toString(1003) + "\t" + com.velritix.basiccore.engine.StringCodec.encodeDouble(value);
		return s;
	}

	public final String decodeText(String s)
	{
		if (com.velritix.basiccore.engine.StringCodec.decodeInt(s) != 1003)
		{
			Run.executeCommand(R.string.ERR_LOADCODEERROR);
		}
		else
		{
			s = DelimitedText.removeField(s, 0, '\t');
			value = com.velritix.basiccore.engine.StringCodec.decodeDouble(s);
			s = DelimitedText.removeField(s, 0, '\t');
		}
		return s;
	}
}
