/*
 * Symbol table and variable storage for the interpreter. Names and interned constants share one
 * index space starting at 1000, counted by entryCount. Entries in the entries map when
 * prepareStorage runs are copied into the flat arrayEntries table, which getEntry and assignEntry
 * consult before the current ExecContext scope. The push methods save the scope on scopeStack and
 * push a Frame, which popFrame uses to restore it; saveEntries and parseSerializedEntry move
 * entries to and from lines of text.
 */
package com.velritix.basiccore;

import android.util.SparseArray;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Stack;

public final class VariableStore {
	HashMap nameToIndex;
	SparseArray indexToName;
	SparseArray entries;
	Variable[] arrayEntries;
	ExecContext scope;
	Stack scopeStack;
	public Stack frames;

	// variable indices start at 1000
	int entryCount;

	/**
	 * Out-of-range indices, a missing table or an index past the table's length all yield null;
	 * the last case ends in the caught exception.
	 */
	private Variable getArrayEntry(int type) {
		Variable entry = null;

		if ((type >= 1000) && (type < 1000 + entryCount)) {
			try {
				if (arrayEntries != null) {
					entry = arrayEntries[type - 1000];
				}
			} catch (Exception e) {
			}
		}
		return entry;
	}

	public final String describeVariableAt(int index, int lineNumber) {
		// When a name is recorded for the index it is prefixed, giving name, message and line
		// number separated by spaces.
		String result = Run.getResourceString(R.string.ERR_VARIABLEATLINE) + " " + Integer.toString(lineNumber);

		if (indexToName != null) {
			String name = (String) indexToName.get(index);

			if (name != null) {
				result = name + " " + result;
			}
		}

		return result;
	}

	/**
	 * Writes each non-null entry as a CRLF-terminated line in index order; returns false if any
	 * write throws, with earlier lines left in the stream.
	 */
	public final boolean saveEntries(FileOutputStream stream) {
		boolean saved = false;

		try {
			for (int index = 1000; index < this.entryCount + 1000; ++index) {
				Variable entry = (Variable) this.entries.get(index);
				if (entry != null) {
					// line layout: type char, index char, constant flag, then the constant's value
					String typeText = "" + (char) entry.type;
					String header = typeText + (char) index;
					String line;
					if (entry.constant) {
						line = header + "1";
						switch (entry.type) {
							case 1002:
								line = line + ((StringValue) entry).content;
								break;
							case 1003:
								line = line + Double.toString(((BoolHeader) entry).value);
								break;
							case 1008:
								line = line + ((ArrayRef) entry).toString();
								break;
							default:
								break;
						}
					} else {
						line = header + "0";
					}

					stream.write(line.getBytes());
					stream.write("\r\n".getBytes());
				}
			}

			saved = true;
		} catch (Exception e) {
		}

		return saved;
	}

	public final void putEntry(int index, Variable entry) {
		if (this.entries != null) {
			this.entries.put(index, entry);
		}

	}

	public final boolean hasEntry(int index) {
		return this.entries != null && this.entries.get(index) != null;
	}

	/**
	 * Rebuilds one saved line and stores it under its index char; returns false for lines under
	 * three chars, unknown types, or number or array text that cannot be parsed.
	 */
	public final boolean parseSerializedEntry(String line) {
		boolean parsed = false;

		if (line.length() >= 3) {
			char type = line.charAt(0);
			char index = line.charAt(1);
			char constantFlag = line.charAt(2);
			Variable entry = null;

			switch (type) {
				case 1002:
					try {
						if (constantFlag == '1') {
							entry = new StringValue(true, line.substring(3));
						} else {
							entry = new StringValue(false, "");
						}
					} catch (Exception e) {
						return parsed;
					}
					break;
				case 1003:
					try {
						if (constantFlag == '1') {
							// A constant line ending in 2.5 gives a BoolHeader of 2.5; an empty
							// value fails parsing and returns false.
							entry = new BoolHeader(true, Double.parseDouble(line.substring(3)));
						} else {
							entry = new BoolHeader(false, 0.0D);
						}
					} catch (Exception e) {
						return parsed;
					}
					break;
				case 1004:
					try {
						if (constantFlag == '1') {
							entry = new ArrayValue(true, false);
						} else {
							entry = new ArrayValue(false, false);
						}
					} catch (Exception e) {
						return parsed;
					}
					break;
				case 1005:
					try {
						if (constantFlag == '1') {
							entry = new BinaryOp(true, false);
						} else {
							entry = new BinaryOp(false, false);
						}
					} catch (Exception e) {
						return parsed;
					}
					break;
				// This type ignores the constant flag and passes the rest of the line to
				// ArrayRef.parse.
				case 1008: {
					ArrayRef arrayRef = new ArrayRef();
					entry = arrayRef;
					if (!arrayRef.parse(line.substring(3))) {
						return parsed;
					}
					break;
				}
				default:
					break;
			}

			if (entry != null) {
				this.putEntry(index, entry);
				parsed = true;
			}
		}

		return parsed;
	}

	/**
	 * Returns a new root scope sized to entryCount, or null after reporting out of memory.
	 */
	public final ExecContext createScope() {
		ExecContext context;
		try {
			context = new ExecContext((ExecContext) null, this.entryCount);
		} catch (OutOfMemoryError e) {
			Run.executeCommand(R.string.ERR_OUTOFMEMORY);
			context = null;
		}

		return context;
	}

	/**
	 * Positions come from the innermost loop frame of the current scope, and -4 means there is no
	 * scope or no open loop; peekScopeEnd follows the same rule.
	 */
	public final int peekScopeStart() {
		int start;
		if (this.scope != null && !this.scope.isLoopStackEmpty()) {
			start = ((LoopFrame) this.scope.loopStack.peek()).startPos;
		} else {
			start = -4;
		}

		return start;
	}

	public final int peekScopeEnd() {
		int end;
		if (this.scope != null && !this.scope.isLoopStackEmpty()) {
			end = ((LoopFrame) this.scope.loopStack.peek()).endPos;
		} else {
			end = -4;
		}

		return end;
	}

	public final void popScope() {
		if (this.scope != null && !this.scope.isLoopStackEmpty()) {
			this.scope.loopStack.pop();
		}

	}

	public final boolean isScopeEmpty() {
		boolean empty;
		if (this.scope != null) {
			empty = this.scope.isLoopStackEmpty();
		} else {
			empty = true;
		}

		return empty;
	}

	public final boolean isRootScope() {
		boolean root;
		if (this.scope != null) {
			root = this.scope.isCallStackEmpty();
		} else {
			root = true;
		}

		return root;
	}

	/**
	 * Run this after all entries are interned: the table is sized to entryCount now, and indices
	 * added later miss it and fall back to the scope. Strings are unescaped once here, and
	 * storeArrayEntry also clears each matching scope slot.
	 */
	public final void prepareStorage() {
		if (this.entryCount > 0) {
			this.arrayEntries = new Variable[this.entryCount];
			this.scope = new ExecContext((ExecContext) null, this.entryCount);

			for (int index = 1000; index < this.entryCount + 1000; ++index) {
				Variable entry = (Variable) this.entries.get(index);
				if (entry != null) {
					if (entry.type == 1002) {
						((StringValue) entry).content = Run.unescape(((StringValue) entry).content);
					}

					this.storeArrayEntry(index, entry);
				}
			}
		}

	}

	/**
	 * Saves the current scope, switches to the given context or to a new scope with no parent, and
	 * pushes a scoped Frame whose scope popFrame clears.
	 */
	public final void pushScopedFrame(ExecContext context, int code, int line) {
		this.scopeStack.push(this.scope);
		if (context != null) {
			this.scope = context;
		} else {
			try {
				this.scope = new ExecContext((ExecContext) null, this.entryCount);
			} catch (OutOfMemoryError e) {
				Run.executeCommand(R.string.ERR_OUTOFMEMORY);
			}
		}

		try {
			Frame frame = new Frame(this);
			frame.code = code;
			frame.line = line;
			frame.scoped = true;
			this.frames.push(frame);
		} catch (OutOfMemoryError e) {
			Run.executeCommand(R.string.ERR_OUTOFMEMORY);
		}
	}

	/**
	 * Here the new scope is a child of the current one, and the unscoped Frame lets popFrame
	 * restore the old scope without clearing this one.
	 */
	public final void pushFrame(int code) {
		this.scopeStack.push(this.scope);

		try {
			this.scope = new ExecContext(this.scope, this.entryCount);
			Frame frame = new Frame(this);
			frame.code = code;
			frame.scoped = false;
			this.frames.push(frame);
		} catch (OutOfMemoryError e) {
			Run.executeCommand(R.string.ERR_OUTOFMEMORY);
		}

	}

	/**
	 * Returns the top Frame's code, or -4 with nothing changed when there is no frame; a scoped
	 * frame's scope is cleared before the saved scope is restored.
	 */
	public final int popFrame() {
		Frame frame;
		if (!this.frames.empty()) {
			frame = (Frame) this.frames.pop();
		} else {
			frame = null;
		}

		int code;
		if (frame != null) {
			if (frame.scoped && this.scope != null) {
				this.scope.clear();
				this.scope = null;
			}

			if (!this.scopeStack.empty()) {
				this.scope = (ExecContext) this.scopeStack.pop();
			}

			code = frame.code;
		} else {
			code = -4;
		}

		return code;
	}

	/**
	 * A known name keeps its index and a new one takes the next, so on an empty store the first
	 * name gets 1000 and the second 1001. No entry object is created here.
	 */
	public final int internName(String name) {
		Integer index = (Integer) this.nameToIndex.get(name);
		int result;
		if (index != null) {
			result = index;
		} else {
			Integer newIndex = this.entryCount + 1000;
			++this.entryCount;
			this.nameToIndex.put(name, newIndex);
			this.indexToName.put(newIndex, name);
			result = newIndex;
		}

		return result;
	}

	/**
	 * Returns the index of an equal constant found by linear scan, or else appends a new constant
	 * BoolHeader at the next index; returns 0 when entries is null. internStringConstant does the
	 * same using string equality.
	 */
	public final int internNumberConstant(double value) {
		if (this.entries != null) {
			int index;
			for (index = 1000; index < this.entryCount + 1000; ++index) {
				Variable entry = (Variable) this.entries.get(index);
				if (entry != null && entry.constant && entry.type == 1003 && ((BoolHeader) entry).value == value) {
					return index;
				}
			}

			index = this.entryCount++ + 1000;
			BoolHeader constant = new BoolHeader(true, value);
			this.entries.put(index, constant);
			return index;
		}

		return 0;
	}

	public final int internStringConstant(String value) {
		if (this.entries != null) {
			int index;
			for (index = 1000; index < this.entryCount + 1000; ++index) {
				Variable entry = (Variable) this.entries.get(index);
				if (entry != null && entry.constant && entry.type == 1002 && ((StringValue) entry).content.equals(value)) {
					return index;
				}
			}

			index = this.entryCount++ + 1000;
			StringValue constant = new StringValue(true, value);
			this.entries.put(index, constant);
			return index;
		}

		return 0;
	}

	/**
	 * The flat table takes precedence; otherwise an in-range index is read from the current scope.
	 */
	public final Variable getEntry(int index) {
		Variable entry = this.getArrayEntry(index);
		if (entry == null && this.scope != null) {
			if (index >= 1000 && index < this.entryCount + 1000) {
				entry = this.scope.getSlot(index);
			} else {
				entry = null;
			}
		}

		return entry;
	}

	/**
	 * Replaces the flat-table entry when one exists at that index, or else writes the scope slot;
	 * out-of-range indices are ignored.
	 */
	public final void assignEntry(int index, Variable value) {
		if (index >= 1000 && index < this.entryCount + 1000) {
			Variable existing = this.getArrayEntry(index);
			if (existing != null) {
				this.storeArrayEntry(index, value);
			} else if (this.scope != null) {
				this.scope.setSlot(index, value);
			}
		}

	}

	/**
	 * Clearing the scope slot leaves the current scope without a second copy; errors such as an
	 * index past the table are swallowed.
	 */
	public final void storeArrayEntry(int index, Variable value) {
		if (index >= 1000 && index < 1000 + this.entryCount) {
			try {
				if (this.arrayEntries != null) {
					this.arrayEntries[index - 1000] = value;
				}

				if (this.scope != null) {
					this.scope.setSlot(index, (Variable) null);
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * An allocation failure is reported and leaves the remaining fields null.
	 */
	VariableStore() {
		this.entryCount = 0;

		try {
			this.nameToIndex = new HashMap();
			this.indexToName = new SparseArray();
			this.entries = new SparseArray();
			this.arrayEntries = null;
			this.scope = new ExecContext((ExecContext) null, this.entryCount);
			this.scopeStack = new Stack();
			this.frames = new Stack();
		} catch (OutOfMemoryError e) {
			Run.executeCommand(R.string.ERR_OUTOFMEMORY);
		}
	}
}
