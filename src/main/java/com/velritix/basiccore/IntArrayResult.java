/*
 * Holds an array of object references tagged with an element type and uses ObjectHandle to copy
 * and release elements. duplicate and copyFrom copy the references, so both arrays share the same
 * element objects, while copy makes a handle copy of each element. reset releases every non-null
 * element before it drops the storage.
 */
package com.velritix.basiccore;

public final class IntArrayResult extends ArrayBase
{
	Object data[];
	int elementType;

	IntArrayResult(boolean scalar, int elementType)
	{
		super(1010, false, scalar);
		this.elementType = elementType;
		this.allocate(1, new int[] { 1 });
	}

	IntArrayResult(boolean scalar, int elementType, int dimCount, int dims[])
	{
		super(1010, false, scalar);
		this.elementType = elementType;
		this.allocate(dimCount, dims);
	}

	public final boolean allocate(int dimCount, int dims[])
	{
		if (!setDims(dimCount, dims))
			return false;
		try
		{
			data = new Object[size()];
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

	public final boolean copyFrom(IntArrayResult e)
	{
		if (e == null)
		{
			Run.executeCommand(R.string.ERR_ARRAYDIMENSIONS);
			return false;
		}
		// Arrays with different element types are rejected even when their shapes match.
		if (elementType != e.elementType)
		{
			Run.executeCommand(R.string.ERR_TYPEMISMATCHOBJECTNOMATCH);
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

	public final IntArrayResult duplicate()
	{
		IntArrayResult result = new IntArrayResult(scalar, elementType, dimCount, getDims());
		if (!result.copyFrom(this))
			result = null;
		return result;
	}

	public final Variable copy()
	{
		IntArrayResult result = new IntArrayResult(scalar, elementType, dimCount, getDims());
		int i, n = size();
		for (i = 0; i < n; i++)
		{
			// Each element is wrapped in a handle of this element type so that the copy follows
			// that type's rules; only the copied value is kept.
			ObjectHandle dest = new ObjectHandle(elementType, data[i]);
			dest = (ObjectHandle) dest.copy();
			if (result.data != null)
				result.data[i] = dest.value;
		}
		return result;
	}

	public final void reset()
	{
		// One handle is reused for every element: each non-null value is reset through it and its
		// slot is then cleared.
		ObjectHandle ts = new ObjectHandle(elementType);
		int i, n = size();
		for (i = 0; i < n; i++)
		{
			if (data[i] != null)
			{
				ts.value = data[i];
				ts.reset();
				data[i] = null;
			}
		}
		data = null;
		super.reset();
	}
}
