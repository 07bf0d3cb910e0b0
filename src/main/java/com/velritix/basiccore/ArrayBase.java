/*
 * Holds the shape that the array value classes share. setDims records the dimension sizes and
 * rejects any shape whose element count does not fit in an int, size multiplies the sizes to give
 * the element count that subclasses allocate, and sameShape compares shapes before element-wise
 * work.
 */
package com.velritix.basiccore;

public class ArrayBase extends Variable
{
	boolean scalar;
	int dimCount;
	int dims[];

	ArrayBase(int type, boolean isConstant, boolean isScalar)
	{
		super(type, isConstant);
		scalar = isScalar;
		// The default shape is one dimension of length 1, so size() is 1 until setDims runs.
		dimCount = 1;

		try
		{
			dims = new int[dimCount];
		}
		catch (OutOfMemoryError e)
		{
			Run.executeCommand(R.string.ERR_OUTOFMEMORY);
			return;
		}
		dims[0] = 1;
	}

	public void reset()
	{
		super.reset();
		dims = null;
	}

	public final boolean sameShape(ArrayBase e)
	{
		if (dimCount != e.dimCount)
			return false;
		int i = 0;
		for (i = 0; i < dimCount; i++)
		{
			if (dims[i] != e.dims[i])
				return false;
		}
		return true;
	}

	public final boolean setDims(int dimCount, int dims[])
	{
		this.dimCount = dimCount;
		this.dims = new int[dimCount];
		long product = 1;
		int i = 0;
		for (i = 0; i < dimCount; i++)
		{
			this.dims[i] = dims[i];
			product *= dims[i];
			// product is a long so that overflow is caught: dims {70000, 70000} gives 4.9e9, which
			// is above Integer.MAX_VALUE and fails; a negative dimension makes product negative
			// and fails as well.
			if (product < 0 || product > Integer.MAX_VALUE)
			{
				Run.executeCommand(R.string.ERR_OUTOFMEMORY);
				return false;
			}
		}
		return true;
	}

	public final int[] getDims()
	{
		// Returns a copy, so callers cannot change this array's shape through the result.
		int result[] = new int[dims.length];
		int i = 0;
		for (i = 0; i < dims.length; i++)
			result[i] = dims[i];
		return result;
	}

	public final int size()
	{
		int result = 1;
		int i = 0;
		for (i = 0; i < dimCount; i++)
		{
			result = result * dims[i];
		}
		return result;
	}
}
