/*
 * Stores strings in a flat array sized by the inherited shape. copyFrom and concatenate apply a
 * scalar operand's single value to every element. A non-scalar operand makes copyFrom reshape this
 * array to match, while concatenate requires the same shape. encodeText and decodeText write and
 * read the tag, shape and strings as tab-separated fields.
 */
package com.velritix.basiccore;

//
// Array of strings; a null element reads as an empty string.
//
public final class ArrayValue extends ArrayBase
{
	String data[];

	ArrayValue(boolean scalar, int dimCount, int dims[])
	{
		super(1005, false, scalar);
		// A failed allocation is reported through Run rather than returned, so callers check Run
		// for errors.
		allocate(dimCount, dims);
	}

	ArrayValue(boolean isConstant, boolean isScalar)
	{
		super(1005, isConstant, isScalar);
		allocate(1, new int[] { 1 });
	}

	public final void reset()
	{
		super.reset();
		data = null;
	}

	public final boolean allocate(int dimCount, int dims[])
	{
		if (!setDims(dimCount, dims))
			return false;
		try
		{
			data = new String[size()];
		}
		catch (OutOfMemoryError e)
		{
			Run.executeCommand(R.string.ERR_OUTOFMEMORY);
			return false;
		}
		if (data == null)
		{
			Run.executeCommand(R.string.ERR_OUTOFMEMORY);
			return false;
		}
		return true;
	}

	public final boolean copyFrom(ArrayValue e)
	{
		if (e == null)
		{
			Run.executeCommand(R.string.ERR_ARRAYDIMENSIONS);
			return false;
		}
		int i, n = size();
		// A scalar source copies its element 0 into all n elements of this array, whatever this
		// array's shape is.
		if (e.scalar)
		{
			for (i = 0; i < n; i++)
			{
				try
				{
					if (e.data[0] == null)
						data[i] = null;
					else
						data[i] = new String(e.data[0]);
				}
				catch (OutOfMemoryError er)
				{
					Run.executeCommand(R.string.ERR_OUTOFMEMORY);
					return false;
				}
			}
		}
		else
		{
			// A source of a different shape replaces this array's shape and storage, so n is read
			// again afterwards.
			if (!this.sameShape(e))
			{
				if (!this.allocate(e.dimCount, e.getDims()))
					return false;
			}
			n = size();
			for (i = 0; i < n; i++)
			{
				try
				{
					if (e.data[i] == null)
						data[i] = null;
					else
						data[i] = new String(e.data[i]);
				}
				catch (OutOfMemoryError er)
				{
					Run.executeCommand(R.string.ERR_OUTOFMEMORY);
					return false;
				}
			}
		}
		return true;
	}

	public final ArrayValue duplicate()
	{
		ArrayValue result = new ArrayValue(scalar, dimCount, getDims());
		// The constructor reports allocation failure only through Run, so the error state is
		// checked here before copying.
		if (Run.hasError())
			return null;
		if (!result.copyFrom(this))
			return null;
		return result;
	}

	public final boolean concatenate(ArrayValue e)
	{
		if (e == null)
		{
			Run.executeCommand(R.string.ERR_ARRAYDIMENSIONS);
			return false;
		}
		if (e.scalar)
		{
			int i, n = size();
			for (i = 0; i < n; i++)
			{
				// A null element becomes "" before appending, so null plus "cd" gives "cd", and
				// "ab" plus a null element stays "ab".
				if (data[i] == null)
					data[i] = "";
				if (e.data[0] != null)
					data[i] += e.data[0];
			}
		}
		else
		{
			if (!this.sameShape(e))
			{
				Run.executeCommand(R.string.ERR_ARRAYDIMENSIONS);
				return false;
			}
			int i, n = size();
			for (i = 0; i < n; i++)
			{
				if (data[i] == null)
					data[i] = "";
				if (e.data[i] != null)
					data[i] += e.data[i];
			}
		}
		return true;
	}

	public final String encodeText(String s)
	{
		// The tab separates this value from any fields already in s, which lets several values
		// share one string.
		if (s.length() > 0)
			s = s + "\t";
		s = s + Integer.toString(1005) + "\t" + com.velritix.basiccore.engine.StringCodec.encodeInts(getDims()) + "\t"
				+ com.velritix.basiccore.engine.StringCodec.encodeStrings(data);
		return s;
	}

	public final String decodeText(String s)
	{
		if (com.velritix.basiccore.engine.StringCodec.decodeInt(s) != 1005)
		{
			Run.executeCommand(R.string.ERR_LOADCODEERROR);
		}
		else
		{
			// Drops the tag field, so the shape becomes the leading field for decodeInts.
			s = DelimitedText.removeField(s, 0, '\t');
			int dims[] = com.velritix.basiccore.engine.StringCodec.decodeInts(s);
			if (dims != null)
			{
				s = com.velritix.basiccore.engine.StringCodec.getField(s);
				setDims(dims.length, dims);
				data = com.velritix.basiccore.engine.StringCodec.decodeStrings(s);
				s = com.velritix.basiccore.engine.StringCodec.getField(s);
			}
		}
		return s;
	}

	public final String getString(int i)
	{
		if (data[i] == null)
			return "";
		return data[i];
	}

}
