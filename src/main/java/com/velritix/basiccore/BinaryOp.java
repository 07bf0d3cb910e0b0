/*
 * Numeric counterpart of the string array, holding doubles in a flat array sized by the inherited
 * shape. It uses the same scalar broadcast rules for copying and multiplying and the same
 * tab-separated encoding. multiplyBy passes each product through Run.roundValue.
 */
package com.velritix.basiccore;

public final class BinaryOp extends ArrayBase
{
	double data[];

	BinaryOp(boolean scalar, int dimCount, int dims[])
	{
		super(1004, false, scalar);
		allocate(dimCount, dims);
	}

	BinaryOp(boolean isConstant, boolean isScalar)
	{
		super(1004, isConstant, isScalar);
		allocate(1, new int[] { 1 });
	}

	/**
	 * Takes the given array as its storage without copying it; its length is expected to equal the
	 * product of dims.
	 */
	BinaryOp(int dims[], double data[])
	{
		super(1004, false, false);
		setDims(dims.length, dims);
		this.data = data;
	}

	public final void reset()
	{
		data = null;
		super.reset();
	}

	public final boolean allocate(int dimCount, int dims[])
	{
		if (!setDims(dimCount, dims))
			return false;
		try
		{
			data = new double[size()];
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

	public final boolean copyFrom(BinaryOp e)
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
				data[i] = e.data[0];
		}
		else
		{
			if (!this.sameShape(e))
			{
				if (!this.allocate(e.dimCount, e.getDims()))
				{
					Run.executeCommand(R.string.ERR_ARRAYDIMENSIONS);
					return false;
				}
			}
			int i, n = size();
			for (i = 0; i < n; i++)
				data[i] = e.data[i];
		}
		return true;
	}

	public final BinaryOp duplicate()
	{
		BinaryOp result = new BinaryOp(scalar, dimCount, getDims());
		if (!result.copyFrom(this))
			result = null;
		return result;
	}

	public final boolean multiplyBy(BinaryOp e)
	{
		if (e == null)
		{
			Run.executeCommand(R.string.ERR_ARRAYDIMENSIONS);
			return false;
		}
		// A scalar operand multiplies every element by its element 0: {1,2,3} times a scalar 2
		// gives {2,4,6} before rounding.
		if (e.scalar)
		{
			int i, n = this.size();
			for (i = 0; i < n; i++)
				data[i] = Run.roundValue(data[i] * e.data[0]);
		}
		else
		{
			// Unlike copyFrom, multiplication never reshapes; a shape mismatch is an error and
			// leaves data unchanged.
			if (!this.sameShape(e))
			{
				Run.executeCommand(R.string.ERR_ARRAYDIMENSIONS);
				return false;
			}
			int i, n = size();
			for (i = 0; i < n; i++)
				data[i] = Run.roundValue(data[i] * e.data[i]);
		}
		return true;
	}

	public final String encodeText(String s)
	{
		if (s.length() > 0)
			s = s + "\t";
		// Fields are written as tag, shape, then doubles, the order in which decodeText reads them
		// back.
		s = s + Integer.toString(1004) + "\t" + com.velritix.basiccore.engine.StringCodec.encodeInts(getDims()) + "\t" + com.velritix.basiccore.engine.StringCodec.encodeDoubles(data);
		return s;
	}

	public final String decodeText(String s)
	{
		if (com.velritix.basiccore.engine.StringCodec.decodeInt(s) != 1004)
		{
			Run.executeCommand(R.string.ERR_LOADCODEERROR);
		}
		else
		{
			s = DelimitedText.removeField(s, 0, '\t');
			int dims[] = com.velritix.basiccore.engine.StringCodec.decodeInts(s);
			if (dims != null)
			{
				s = com.velritix.basiccore.engine.StringCodec.getField(s);
				setDims(dims.length, dims);

				// The doubles field starts with an element count N, followed by the values in tab
				// fields 1 to N; with N of 3, the values come from fields 1, 2 and 3, and an N of
				// 0 or less leaves data null.
				int N = 0;
				N = com.velritix.basiccore.engine.StringCodec.decodeInt(s);
				double tmp[] = null;
				if (N > 0)
				{
					tmp = new double[N];
					int i = 0;
					for (i = 0; i < N; i++)
					{
						tmp[i] = com.velritix.basiccore.engine.StringCodec.decodeDouble(DelimitedText.getField(s,
								i + 1, '\t'));
					}
				}
				data = tmp;

				s = com.velritix.basiccore.engine.StringCodec.getField(s);
			}
		}
		return s;
	}

}
