/*
 * Wraps one interpreter value and gives typed read and write access to it, including access to
 * single elements of arrays through a current set of subscripts. setValue caches the type code
 * and, for the array codes 1004, 1005 and 1010, allocates one subscript per dimension. Callers
 * then position the accessor with setIndex and read or write through the typed getters and
 * setters, which go through flatIndex for array types. The optional view fields map a view's
 * dimensions and sizes onto the underlying array. assign, assignArray and duplicate copy element
 * by element through the recursive assignRange.
 */
package com.velritix.basiccore;

import java.util.ArrayList;

public final class VariableAccessor {
	/**
	 * Copy of value.type made by setValue. The getters and setters switch on this field, not on
	 * value.type.
	 */
	int type;

	Variable value;

	/**
	 * Current position in the underlying array, one entry per underlying dimension. setIndex
	 * writes it and flatIndex reads it.
	 */
	int[] subscripts;

	boolean readOnly;

	/**
	 * True only for type codes 1004, 1005 and 1010, and it gates all dimension and subscript
	 * handling.
	 */
	private boolean indexed;

	/**
	 * Marks a view; when it is set, dimension counts and sizes come from count and slotValues
	 * instead of from the array.
	 */
	boolean sparse;

	/**
	 * For each underlying dimension, the start index that setIndex adds in view mode.
	 */
	int[] offsets;

	int[] extents;

	/**
	 * Number of view dimensions. Zero together with sparse means a view with a single dimension.
	 */
	int count;

	/**
	 * slotMap gives the underlying dimension for each view dimension, and slotValues holds the
	 * size of each view dimension.
	 */
	int[] slotMap;

	int[] slotValues;

	public final boolean isConstant() {
		return value == null ? false : value.constant;
	}

	public final boolean isSparse() {
		// Reports the array's scalar flag. It is false for views, for non-arrays and for a null
		// value.
		return value != null && indexed && !sparse ? ((ArrayBase) value).scalar
				: false;
	}

	/**
	 * Numeric pairs scalar 1003 with array 1004. isString and isObject below pair 1002 with 1005
	 * and 1009 with 1010 the same way.
	 */
	public final boolean isNumeric() {
		return value == null ? false : value.type == 1003
				|| value.type == 1004;
	}

	public final boolean isString() {
		return value == null ? false : 1002 == value.type
				|| 1005 == value.type;
	}

	public final boolean isObject() {
		return value == null ? false
				: value.type == 1009
						|| value.type == 1010;
	}

	public final boolean isNullType() {
		return value == null ? false : 1008 == value.type;
	}

	public final void setValue(Variable iVariable) {
		// reset clears the view state first, so getDimensionCount below reads the array's own
		// dimCount when sizing subscripts.
		this.reset();
		this.value = iVariable;
		if (this.value != null)
			if ((type = this.value.type) == 1004
					|| type == 1005
					|| type == 1010) {
				indexed = true;
				subscripts = new int[this.getDimensionCount()];
			} else {
				indexed = false;
				subscripts = null;
			}
	}

	/**
	 * Order of checks: non-array gives 0, a view with count 0 gives 1, any other view gives count,
	 * and otherwise the array's dimCount.
	 */
	public final int getDimensionCount() {
		return !indexed ? 0
				: isScalarView() ? 1
						: sparse ? count
								: ((ArrayBase) value).dimCount;
	}

	public final int getDimension(int i) {
		// A dimension number out of range raises ERR_ILLEGALARRAYINDEX through Run and leaves the
		// result at 0.
		int size = 0;
		if (indexed)
			if (i < 0 || i >= getDimensionCount())
				Run.executeCommand(R.string.ERR_ILLEGALARRAYINDEX);
			else
				size = (sparse ? slotValues[i] : ((ArrayBase) value).dims[i]);
		return size;
	}

	// Offset of the current subscripts in the flat storage, first dimension varying fastest.
	private int flatIndex() {
		int i = 0;
		if (!indexed)
			i = 0;
		else {
			ArrayBase arraybase = (ArrayBase) this.value;
			// Walks the underlying dimensions even for a view, because setIndex stores underlying
			// subscripts. Example: dims [3,4] and subscripts [2,1] give 2*1 + 1*3 = 5.
			int dims = arraybase.dimCount;
			int stride = 1;
			for (int dim = 0; dim < dims; dim++) {
				i += this.subscripts[dim] * stride;
				stride *= arraybase.dims[dim];
			}
		}
		return i;
	}

	/**
	 * Reads value.type directly, so value must be non-null here.
	 */
	public final int getType() {
		return value.type;
	}

	public final void setDouble(double d) {
		// A constant is rejected through Run. Any cached type other than 1003 or 1004 makes the
		// call do nothing.
		if (this.isConstant())
			Run.executeCommand(R.string.ERR_CONSTANTVARIABLE);
		else {
			switch (type) {
			case 1003:
				((BoolHeader) this.value).value = d;
				break;
			case 1004:
				BinaryOp arraybase_dims = (BinaryOp) this.value;
				int i = this.flatIndex();
				arraybase_dims.data[i] = d;
				break;
			default:
				break;
			}
		}
	}

	public final void setString(String string) {
		if (this.isConstant())
			Run.executeCommand(R.string.ERR_CONSTANTVARIABLE);
		else {
			switch (type) {
			case 1002:
				((StringValue) this.value).content = string;
				break;
			case 1005:
				ArrayValue arraybase_string = (ArrayValue) this.value;
				int i = this.flatIndex();
				arraybase_string.data[i] = string;
				break;
			default:
				break;
			}
		}
	}

	public final void setObject(Object object) {
		if (this.isConstant())
			Run.executeCommand(R.string.ERR_CONSTANTVARIABLE);
		else {
			switch (type) {
			case 1009:
				((ObjectHandle) this.value).value = object;
				break;
			case 1010:
				IntArrayResult intarray = (IntArrayResult) this.value;
				int i = this.flatIndex();
				intarray.data[i] = object;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Writes flat element i directly and ignores the subscripts. Flat-mode setStrings writes
	 * through this method.
	 */
	public final void setStringAt(int i, String string) {
		if (this.isConstant())
			Run.executeCommand(R.string.ERR_CONSTANTVARIABLE);
		else if (type == 1005)
			((ArrayValue) this.value).data[i] = string;
	}

	public final double getDouble() {
		// Returns 0.0 when the type is neither 1003 nor 1004.
		double d = 0.0;
		switch (type) {
		case 1003:
			d = ((BoolHeader) this.value).value;
			break;
		case 1004:
			BinaryOp arraybase_dims = (BinaryOp) this.value;
			int i = this.flatIndex();
			d = arraybase_dims.data[i];
			break;
		default:
			break;
		}
		return d;
	}

	public final String getString() {
		// Returns an empty string for any type other than 1002 or 1005.
		String string = "";
		switch (type) {
		case 1002:
			string = ((StringValue) this.value).content;
			break;
		case 1005:
			ArrayValue arraybase_string = (ArrayValue) this.value;
			int i = this.flatIndex();
			string = arraybase_string.getString(i);
			break;
		default:
			break;
		}
		return string;
	}

	public final Object getObject() {
		// Returns null for any type other than 1009 or 1010.
		Object object = null;
		switch (type) {
		case 1009:
			object = ((ObjectHandle) this.value).value;
			break;
		case 1010:
			IntArrayResult intarray = (IntArrayResult) this.value;
			int i = this.flatIndex();
			object = intarray.data[i];
			break;
		default:
			break;
		}
		return object;
	}

	/**
	 * Returns the element kind for 1009 and 1010 and 0 otherwise. assign compares it so that
	 * objects of different kinds cannot be mixed.
	 */
	public final int getInt() {
		int i = 0;
		switch (type) {
		case 1009:
			i = ((ObjectHandle) this.value).kind;
			break;
		case 1010:
			i = ((IntArrayResult) this.value).elementType;
			break;
		default:
			break;
		}
		return i;
	}

	// Redimensions the array, keeping the elements that fit into the new sizes.
	public final boolean assignArray(int i, int[] sizes) {
		// Only arrays can be redimensioned. Identical sizes return true without copying anything.
		if (!indexed)
			return false;
		boolean sameDims = true;
		if (this.getDimensionCount() == i) {
			for (int dim = 0; dim < i; dim++) {
				if (this.getDimension(dim) != sizes[dim]) {
					sameDims = false;
					break;
				}
			}
		} else
			sameDims = false;
		if (sameDims)
			return true;
		// A new array of the same type is filled from this one by assignRange, so only the overlap
		// is copied. Example: resizing 2x3 to 3x2 copies the 2x2 block at indices 0..1 by 0..1.
		VariableAccessor variable;
		switch (type) {
		case 1004:
			variable = new VariableAccessor(new BinaryOp(false, i, sizes));
			break;
		case 1005:
			variable = new VariableAccessor(new ArrayValue(false, i, sizes));
			break;
		case 1010:
			variable = new VariableAccessor(
					new IntArrayResult(false, this.getInt(), i, sizes));
			break;
		default:
			return false;
		}
		// assignRange moves this accessor's subscripts as a side effect.
		if (!variable.assignRange(i - 1, this))
			return false;
		((ArrayBase) this.value).setDims(variable.getDimensionCount(),
				variable.getSizes());
		// Reallocated because the number of dimensions may have changed.
		subscripts = new int[this.getDimensionCount()];
		// The value object is kept and only its data array is replaced, so every reference to this
		// value sees the new contents.
		switch (type) {
		case 1004:
			((BinaryOp) this.value).data = ((BinaryOp) variable.value).data;
			break;
		case 1005:
			((ArrayValue) this.value).data = ((ArrayValue) variable.value).data;
			break;
		case 1010:
			((IntArrayResult) this.value).data = ((IntArrayResult) variable.value).data;
			break;
		default:
			return false;
		}
		return true;
	}

	public final boolean isReadOnly() {
		return readOnly;
	}

	public final boolean assign(VariableAccessor variable) {
		boolean result = false;
		// Differing type codes, or differing object kinds, raise an error through Run and leave
		// the result false.
		if (type != variable.value.type)
			if (indexed)
				Run.executeCommand(R.string.ERR_TYPEMISMATCHARRAYTYPES);
			else
				Run.executeCommand(R.string.ERR_TYPEMISMATCH);
		else if (this.isObject() && this.getInt() != variable.getInt())
			Run.executeCommand(R.string.ERR_TYPEMISMATCHOBJECTTYPES);
		else if (indexed || (type != 1002 && type != 1003 && type != 1009)) {
			// A view on either side rules out copyFrom. The shapes must match unless the source
			// has the scalar flag, and elements are then copied one by one.
			if (sparse || variable.sparse) {
				if (!variable.isSparse()) {
					boolean sameDims = true;
					if (this.getDimensionCount() == variable.getDimensionCount())
						for (int i = 0; i < this.getDimensionCount(); i++) {
							if (this.getDimension(i) != variable.getDimension(i)) {
								sameDims = false;
								break;
							}
						}
					else
						sameDims = false;
					if (!sameDims) {
						Run.executeCommand(R.string.ERR_ARRAYDIMENSIONS);
						return false;
					}
				}
				result = this.assignRange(this.getDimensionCount() - 1, variable);
			} else {
				// Plain arrays copy whole through the array's copyFrom, and its result is
				// returned.
				switch (type) {
				case 1004:
					result = ((BinaryOp) this.value).copyFrom(
							(BinaryOp) variable.value);
					break;
				case 1005:
					result = ((ArrayValue) this.value)
							.copyFrom((ArrayValue) variable.value);
					break;
				case 1010:
					result = ((IntArrayResult) this.value)
							.copyFrom((IntArrayResult) variable.value);
					break;
				default:
					break;
				}
			}
		} else
			switch (type) {
			// Scalar types copy the single value through the typed setter, which also applies the
			// constant check.
			case 1002:
				this.setString(variable.getString());
				result = true;
				break;
			case 1003:
				this.setDouble(variable.getDouble());
				result = true;
				break;
			case 1009:
				this.setObject(variable.getObject());
				result = true;
				break;
			default:
				break;
			}
		return result;
	}

	/**
	 * Clears only the view state. value, type and subscripts stay as they are.
	 */
	public final void clearState() {
		sparse = false;
		offsets = null;
		extents = null;
		count = 0;
		slotMap = null;
		slotValues = null;
	}

	public final Variable duplicate() {
		VariableAccessor temp_var;
		// Scalars and object handles are rebuilt directly. Arrays get a new array of the same
		// shape and scalar flag, filled by assignRange. Returns null for any other type or when
		// the copy fails.
		switch (type) {
		case 1002:
			return new StringValue(false, getString());
		case 1003:
			return new BoolHeader(false, getDouble());
		case 1004:
			temp_var = new VariableAccessor(
					new BinaryOp(isSparse(), getDimensionCount(),
							getSizes()));
			break;
		case 1005:
			temp_var = new VariableAccessor(
					new ArrayValue(isSparse(), getDimensionCount(),
							getSizes()));
			break;
		case 1009:
			return new ObjectHandle(getInt(), getObject());
		case 1010:
			temp_var = new VariableAccessor(
					new IntArrayResult(isSparse(), getInt(),
							getDimensionCount(), getSizes()));
			break;
		default:
			return null;
		}
		if (!temp_var.assignRange(getDimensionCount() - 1, this))
			return null;
		return temp_var.value;
	}

	public final boolean isScalarView() {
		return sparse && count == 0;
	}

	public final void setDoubles(ArrayList arraylist, boolean byDimension) {
		// With byDimension set, the list is consumed from the front in nested order, last
		// dimension fastest, and each entry used is removed. Otherwise entries go into flat
		// storage, first dimension fastest. Example for a 2x2 array and [a,b,c,d]: nested order
		// puts a, b, c, d at (0,0), (0,1), (1,0), (1,1), so flat storage reads a, c, b, d.
		if (byDimension)
			fillDoubles(0, arraylist);
		else {
			// getCount is 0 for views and non-arrays, so flat mode writes nothing there.
			int i = Math.min(this.getCount(), arraylist.size());
			for (int index = 0; index < i; index++) {
				double d = ((Double) arraylist.get(index)).doubleValue();
				if (this.isConstant())
					Run.executeCommand(R.string.ERR_CONSTANTVARIABLE);
				else {
					if (type == 1004)
						((BinaryOp) this.value).data[index] = d;
				}
			}
		}
	}

	public final void setStrings(ArrayList arraylist, boolean byDimension) {
		if (byDimension)
			fillStrings(0, arraylist);
		else {
			int i = Math.min(this.getCount(), arraylist.size());
			for (int index = 0; index < i; index++)
				this.setStringAt(index, (String) arraylist.get(index));
		}
	}

	public final void setObjects(ArrayList arraylist, boolean byDimension) {
		if (byDimension)
			fillObjects(0, arraylist);
		else {
			int i = Math.min(this.getCount(), arraylist.size());
			for (int index = 0; index < i; index++) {
				Object object = arraylist.get(index);
				if (this.isConstant())
					Run.executeCommand(R.string.ERR_CONSTANTVARIABLE);
				else {
					if (type == 1010)
						((IntArrayResult) this.value).data[index] = object;
				}
			}
		}
	}

	/**
	 * Starts empty: no value and type 0.
	 */
	VariableAccessor() {
		this.reset();
	}

	VariableAccessor(Variable iVariable) {
		this.setValue(iVariable);
	}

	private void fillDoubles(int i, ArrayList arraylist) {
		// Stops once the list is empty, and elements not yet reached keep their values.
		int lastDim = this.getDimensionCount() - 1;
		int size = this.getDimension(i);
		for (int index = 0; index < size && arraylist.size() > 0; index++) {
			this.setIndex(i, index);
			if (i < lastDim)
				fillDoubles(i + 1, arraylist);
			else {
				double d = ((Double) arraylist.get(0)).doubleValue();
				this.setDouble(d);
				arraylist.remove(0);
			}
		}
	}

	// Copies elements from the given variable, from dimension i down to dimension 0.
	private boolean assignRange(int i,
			VariableAccessor variable) {
		// Dimensions the two sides do not share are skipped; the first shared one is iterated with
		// recursion downward, and the return inside the loop ends the call after that dimension.
		// Returns false when no dimension remains, for example when i starts below 0.
		for (/**/; i >= 0; i--) {
			int size;
			// A source with the scalar flag is never repositioned, so each target element receives
			// the element at the source's current position.
			if (variable.isSparse()) {
				if (i > this.getDimensionCount() - 1)
					continue;
				size = this.getDimension(i);
			} else {
				if (i > Math.min(this.getDimensionCount(),
						variable.getDimensionCount()) - 1)
					continue;
				size = Math.min(this.getDimension(i),
						variable.getDimension(i));
			}
			for (int index = 0; index < size; index++) {
				this.setIndex(i, index);
				// A view with count 0 is not repositioned either, because its setIndex accepts
				// only index 0.
				if (!variable.isSparse() && !variable.isScalarView())
					variable.setIndex(i, index);
				if (i > 0) {
					if (!assignRange(i - 1, variable))
						return false;
				} else {
					// At dimension 0 a single element is copied through the typed getter and
					// setter.
					switch (type) {
					case 1004:
						this.setDouble(variable.getDouble());
						break;
					case 1005:
						this.setString(variable.getString());
						break;
					case 1010:
						this.setObject(variable.getObject());
						break;
					default:
						break;
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Example: i = 3 replaces every "(*)" in the message with "(3)".
	 */
	static String formatDimsError(int i, int messageId) {
		return Run.getResourceString(messageId).replace("(*)",
				new StringBuilder().append("(").append(i).append(")")
						.toString());
	}

	private void fillStrings(int i, ArrayList arraylist) {
		int lastDim = this.getDimensionCount() - 1;
		int size = this.getDimension(i);
		for (int index = 0; index < size && arraylist.size() > 0; index++) {
			this.setIndex(i, index);
			if (i < lastDim)
				fillStrings(i + 1, arraylist);
			else {
				String string = (String) arraylist.get(0);
				this.setString(string);
				arraylist.remove(0);
			}
		}
	}

	/**
	 * i replaces "(*)" and dims replaces "(@)", each wrapped in parentheses.
	 */
	static String formatSubscriptError(int i, int dims) {
		return Run
				.getResourceString(R.string.ERR_SUBARRAY_HASNBRDIMS)
				.replace("(*)",
						new StringBuilder().append("(").append(i).append(")")
								.toString())
				.replace("(@)",
						new StringBuilder().append("(").append(dims)
								.append(")").toString());
	}

	private void fillObjects(int i, ArrayList arraylist) {
		int lastDim = this.getDimensionCount() - 1;
		int size = this.getDimension(i);
		for (int index = 0; index < size && arraylist.size() > 0; index++) {
			this.setIndex(i, index);
			if (i < lastDim)
				fillObjects(i + 1, arraylist);
			else {
				Object object = arraylist.get(0);
				this.setObject(object);
				arraylist.remove(0);
			}
		}
	}

	/**
	 * Number of flat elements in a plain array; 0 for views and non-arrays.
	 */
	private int getCount() {
		return indexed && !sparse ? ((ArrayBase) value).size() : 0;
	}

	/**
	 * Returns the accessor to its empty state. setValue calls this first.
	 */
	public final void reset() {
		value = null;
		subscripts = null;
		type = 0;
		indexed = false;
		readOnly = false;
		this.clearState();
	}

	/**
	 * A bad dimension or index raises an error through Run and returns false. In a view the index
	 * is offset. Example: with slotMap[0] = 2 and offsets[2] = 5, setIndex(0, 1) sets
	 * subscripts[2] to 6.
	 */
	public final boolean setIndex(int i, int index) {
		boolean result = false;
		if (indexed)
			if (i < 0 || i >= getDimensionCount())
				Run.executeCommand(R.string.ERR_ILLEGALARRAYINDEX);
			else if (index < 0 || index >= this.getDimension(i))
				Run.executeCommand(R.string.ERR_ILLEGALARRAYINDEX);
			else if (sparse) {
				if (isScalarView() && index > 0)
					Run.executeCommand(R.string.ERR_ILLEGALARRAYINDEX);
				else {
					// Map the view's dimension onto the underlying array's subscript.
					subscripts[this.slotMap[i]] = offsets[this.slotMap[i]]
							+ index;
					result = true;
				}
			} else {
				subscripts[i] = index;
				result = true;
			}
		return result;
	}

	/**
	 * Reads flat element i regardless of the subscripts. Returns an empty string for types other
	 * than 1005.
	 */
	public final String getStringAt(int i) {
		return type == 1005 ? ((ArrayValue) value)
				.getString(i) : "";
	}

	public final Variable getValue() {
		return value;
	}

	public final int[] getSizes() {
		// A view returns its slotValues array itself, and a plain array returns the array's
		// getDims result.
		return !indexed ? null : sparse ? slotValues
				: ((ArrayBase) value).getDims();
	}
}
