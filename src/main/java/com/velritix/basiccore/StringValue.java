/*
 * Holds a text value saved as tab-separated fields: the tag 1002, then the content URL-encoded as
 * UTF-8; decodeText reads that layout back and returns the text left after it.
 */
package com.velritix.basiccore;

import com.velritix.basiccore.engine.StringCodec;

import java.net.URLDecoder;
import java.net.URLEncoder;

public final class StringValue extends Variable
{
	String content;


	@Override
	public final String encodeText(String str)
	{
		if (str.length() > 0)
		{
			// A non-empty prefix gets a separating tab, so prefix x and content a b give x, tab,
			// 1002, tab, a+b.
			str = str + '\t';
		}
		try
		{
			return ((str + Integer.toString(1002)) + '\t') + URLEncoder.encode(this.content, "utf-8");
		}
		catch (Exception e)
		{
			Run.setError(R.string.ERR_SAVECODEFORMATERROR, e.getMessage());
			return "";
		}
		catch (Error e2)
		{
			Run.executeCommand(R.string.ERR_OUTOFMEMORY);
			return "";
		}
	}


	@Override
	public final String decodeText(String str)
	{
		// Any other tag reports a load error and returns the input unchanged.
		if (StringCodec.decodeInt(str) != 1002)
		{
			Run.executeCommand(R.string.ERR_LOADCODEERROR);
		}
		else
		{
			str = DelimitedText.removeField(str, 0, '\t');
			try
			{
				this.content = URLDecoder.decode(DelimitedText.getField(str, 0, '\t'), "UTF-8");
			}
			catch (Exception e)
			{
				Run.setError(R.string.ERR_LOADCODEERROR, e.getMessage());
			}
			catch (Error e2)
			{
				Run.executeCommand(R.string.ERR_OUTOFMEMORY);
			}
			str = DelimitedText.removeField(str, 0, '\t');
		}
		return str;
	}


	StringValue(boolean isLocal, String content)
	{
		super(1002, isLocal);
		this.content = content;
	}
}
