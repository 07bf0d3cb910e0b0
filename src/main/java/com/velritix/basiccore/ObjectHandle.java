/*
 * Holds one runtime object inside a Variable with type id 1009, using the integer kind to say what
 * the held value is: a Bitmap, a Tileset, a BitmapFont, a PhysicsSprite, or one of five containers
 * of Variables (ArrayList, HashMap, LinkedList, SparseArray, Stack). Every method switches on
 * kind. copy and reset walk container elements through each element's own copy and reset, so
 * nesting is handled recursively. encodeText and decodeText turn containers and sprites into
 * tab-separated fields and back. Each element's own text methods do the nested work, so a round
 * trip works only while the write order and the read order stay identical.
 */
package com.velritix.basiccore;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.velritix.basiccore.engine.BitmapFont;
import com.velritix.basiccore.engine.PhysicsSprite;
import com.velritix.basiccore.engine.StringCodec;
import com.velritix.basiccore.engine.Tileset;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

/**
 * Every instance reports type id 1009 to Variable, and the Java class of value is fixed only by
 * kind, so each branch below casts value without checking it.
 */
public final class ObjectHandle extends Variable
{
	/**
	 * Its class must match kind for the casts in copy, reset and encodeText to succeed; it is null
	 * after reset and after the one-argument constructor.
	 */
	public Object value;
	
	/**
	 * Creates a handle of the given kind with no value yet.
	 */
	public ObjectHandle(int _kind)
	{
		// 1009 is the same id that encodeText writes first and decodeText checks, so these must
		// stay in step.
		super(1009, false);
		kind = _kind;
		value = null;
	}
	
	/**
	 * Stores the given object by reference, so the caller and this handle share it.
	 */
	public ObjectHandle(int _kind, Object _value)
	{
		super(1009, false);
		kind = _kind;
		value = _value;
	}
	
	public final Object getValue() { return value; }
	
	// Containers are copied deeply, all other objects are shared
	@Override
	public final Variable copy()
	{
		// The new handle starts out sharing value, so any kind with no case below also ends up
		// shared; only the container branches replace it with a fresh collection.
		ObjectHandle ret = new ObjectHandle(kind, value);
		switch(kind)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			{
				ret.value = value;
				break;
			}
			case 8:		// ArrayList
			{
				// Elements are copied through Variable.copy in index order, so a list that holds a
				// nested list handle gets both a new outer and a new inner list.
				ArrayList<Variable> srcArrayList = (ArrayList<Variable>)value;
				ArrayList<Variable> tgtArrayList = new ArrayList<Variable>();
				int srcArrayListSize = srcArrayList.size();
				for(int i = 0; i < srcArrayListSize; i++)
				{
					tgtArrayList.add(i, srcArrayList.get(i).copy());
				}
				ret.value = tgtArrayList;
				break;
			}
			case 9:		// HashMap
			{
				HashMap<String, Variable> srcHashMap = (HashMap<String, Variable>)value;
				HashMap<String, Variable> tgtHashMap = new HashMap<String, Variable>();
				int srcHashMapSize = srcHashMap.size();
				String[] keys;
				// Keys are snapshotted into an array first; for a map of n entries the loop visits
				// exactly n keys, and each copied value goes under the same String key.
				keys = srcHashMap.keySet().toArray(new String[srcHashMapSize]);
				for(int i = 0; i < srcHashMapSize; i++)
				{
					tgtHashMap.put(keys[i], srcHashMap.get(keys[i]).copy());
				}
				ret.value = tgtHashMap;
				break;
			}
			case 10:	// LinkedList
			{
				LinkedList<Variable> srcLinkedList = (LinkedList<Variable>)value;
				LinkedList<Variable> tgtLinkedList = new LinkedList<Variable>();
				// The source list is cloned and the clone is drained with remove, which takes from
				// the head, so elements are copied in order while the handle's own list keeps all
				// its elements.
				srcLinkedList = (LinkedList<Variable>)srcLinkedList.clone();
				while(srcLinkedList.size() > 0)
				{
					tgtLinkedList.add(srcLinkedList.remove().copy());
				}
       			ret.value = tgtLinkedList;
  				break;
			}
			case 11:	// SparseArray
			{
				SparseArray<Variable> srcSparseArray = (SparseArray<Variable>)value;
				SparseArray<Variable> tgtSparseArray = new SparseArray<Variable>();
				int srcSparseArraySize = srcSparseArray.size();
				for(int i = 0; i < srcSparseArraySize; i++)
				{
					// keyAt and valueAt walk the entries by position, but put uses the real keys,
					// so entries at keys 3 and 40 land at 3 and 40 in the copy.
					tgtSparseArray.put(srcSparseArray.keyAt(i), srcSparseArray.valueAt(i).copy());
				}
       			ret.value = tgtSparseArray;
  				break;
			}
			case 12:	// Stack
			{
				Stack srcStack = (Stack<Variable>)value;
				int size = srcStack.size();
				// Stack's toArray lists elements bottom first, so pushing them in array order
				// rebuilds the same stack with the same top element.
				Variable[] a = (Variable[])srcStack.toArray(new Variable[size]);
				Stack<Variable> tgtStack = new Stack<Variable>();
				for(int i = 0; i < size; i++)
				{
					tgtStack.push(a[i].copy());
				}
       			ret.value = tgtStack;
  				break;
			}
		}
		return(ret);
	}
	
	// Release handle	
	@Override
	public final void reset()
	{
		// Each branch releases what the held object owns before the reference is dropped below;
		// kinds without a case, such as the sprite kind 15, are only dereferenced.
		switch(kind)
		{
			case 2:		// Bitmap
			{
				Bitmap bitmap = (Bitmap)value;
				// recycle frees the bitmap's pixels, and copy shares kind 2 values rather than
				// duplicating them, so every handle holding the same Bitmap loses it here.
				if (bitmap != null)
					bitmap.recycle();
				break;
			}
			case 8:		// ArrayList
			{
				ArrayList<Variable> arrayList = (ArrayList<Variable>)value;
				Variable c;
				int size = arrayList.size();
				// Each element is reset before the list is cleared, so nested containers and
				// bitmaps are released recursively rather than only unlinked; null entries are
				// skipped.
				for(int i = 0; i < size; i++)
				{
					c = arrayList.get(i);
					if (c != null)
						c.reset();
				}
				arrayList.clear();
				break;
			}
			case 9:		// HashMap
			{
				HashMap<String, Variable> hashMap = (HashMap<String, Variable>)value;
				int size = hashMap.size();
				Variable c;
				String[] keys;
				// Keys go into an array before the values are visited, and the map is cleared only
				// after the loop, so no entry is removed while the map is being walked.
				keys = hashMap.keySet().toArray(new String[size]);
				for(int i = 0; i < size; i++)
				{
					c = hashMap.get(keys[i]);
					if (c != null)
						c.reset();
				}
				hashMap.clear();
				break;
			}
			case 10:	// LinkedList
			{
				Queue<?> linkedList = (LinkedList<?>)value;
				Variable c;
				// Elements are removed from the head as they are reset, so the list is already
				// empty when clear runs.
				while(linkedList.size() > 0)
				{
					c = (Variable)linkedList.remove();
					if (c != null)
						c.reset();
				}
				linkedList.clear();
  				break;
			}
			case 11:	// SparseArray
			{
				SparseArray<Variable> sparseArray = (SparseArray<Variable>)value;
				int size = sparseArray.size();
				Variable c;
				for(int i = 0; i < size; i++)
				{
					c = sparseArray.valueAt(i);
					if (c != null)
						c.reset();
				}
				sparseArray.clear();
  				break;
			}
			case 12:	// Stack
			{
				Stack<Variable> stack = (Stack<Variable>)value;
				Variable c;
				int size = stack.size();
				// The stack is read through an array copy, so its elements are reset without
				// popping; clear then empties it.
				Variable[] a = stack.toArray(new Variable[size]);
				for(int i = 0; i < size; i++)
				{
					c = a[i];
					if (c != null)
						c.reset();
				}
				stack.clear();
  				break;
			}
			case 13:	// Tileset
			{
				// The Tileset and BitmapFont kinds are also shared by copy, so calling
				// releaseBitmap here affects every handle that holds the same object.
				Tileset object = (Tileset)value;
				if (object != null)
					object.releaseBitmap();
				break;
			}
			case 16:	// BitmapFont
			{
				BitmapFont object = (BitmapFont)value;
				if (object != null)
					object.releaseBitmap();
				break;
			}
		}
		// value is cleared for every kind, so a reset handle holds null until it is reassigned;
		// the Variable part is reset last.
		value = null;
		super.reset();
	}

    @Override
	public final String encodeText(String text)
	{
		// A separator is added only when text already has content. For example, an empty ArrayList
		// appended to "" yields "1009\t2\t8\t0", and appended to "x" it yields "x\t1009\t2\t8\t0".
		if (text.length() > 0)
			text += '\t';
			
		// Type id, encoding version and object kind
		text += Integer.toString(1009) + '\t' + Integer.toString(2) + '\t' + Integer.toString(kind);
		// The 2 in the header is the format version that decodeText reads back; a version above 1
		// tells it that HashMap keys are URL-encoded.
		switch(kind)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 13:
			case 14:
			case 16:
			case 17:
			case 18:
			{
				// These kinds have no text form: only the three header fields are written.
				// decodeText has no case for them either, so reading them back consumes just the
				// header and leaves value as it was.
				Run.executeCommand(R.string.ERR_SAVECODEOBJECT);
				break;
			}
			case 8:		// ArrayList
			{
				ArrayList<Variable> arrayList = (ArrayList<Variable>)value;
				int size = arrayList.size();
				// The count comes before the elements so that decodeText knows how many nested
				// values to read; each element then appends its own fields through its encodeText.
				text += '\t' + Integer.toString(size);
				for(int i = 0; i < size; i++)
					text = arrayList.get(i).encodeText(text);
				break;
			}
			case 9:		// HashMap
			{
				HashMap<String, Variable> hashMap = (HashMap<String, Variable>)value;
				int size = hashMap.size();
				String[] keys;
				text += '\t' + Integer.toString(size);
				keys = hashMap.keySet().toArray(new String[size]);
				for(int i = 0; i < size; i++)
				{
	
					text += '\t';
					
					try
					{
						// URL-encoding keeps raw tabs out of keys, since a tab would split one key
						// into two fields; for example, a key of a, tab, b is written as a%09b.
						text += URLEncoder.encode(keys[i], "utf-8");
					}
					catch(Exception e)
					{
						Run.setError(R.string.ERR_SAVECODEFORMATERROR, e.getMessage());
					}
					catch(Error er)
					{
						Run.executeCommand(R.string.ERR_OUTOFMEMORY);
					}
						
					// Each pair is written as the key field followed directly by the value's own
					// encoding, which starts with its type id.
					text = hashMap.get(keys[i]).encodeText(text);
				}
				break;
			}
			case 10:	// LinkedList
			{
				LinkedList<Variable> linkedList = (LinkedList<Variable>)value;
				LinkedList<Variable> linkedListClone;
				// A clone is drained so the handle's list keeps its elements; removing from the
				// head writes them first to last.
				linkedListClone = (LinkedList<Variable>)linkedList.clone();
				int size = linkedListClone.size();
				text += '\t' + Integer.toString(size);
				while(linkedListClone.size() > 0)
					text = linkedListClone.remove().encodeText(text);
  				break;
			}
			case 11:	// SparseArray
			{
				SparseArray<Variable> sparseArray = (SparseArray<Variable>)value;
				int size = sparseArray.size();
				text += '\t' + Integer.toString(size);
				for(int i = 0; i < size; i++)
				{
					// Each entry is written as its integer key followed by the value, matching the
					// index-then-Variable read in decodeText.
					text += '\t' + Integer.toString(sparseArray.keyAt(i));
					text = sparseArray.valueAt(i).encodeText(text);
				}
  				break;
			}
			case 12:	// Stack
			{
				Stack<Variable> stack = (Stack<Variable>)value;
				int size = stack.size();
				// toArray yields bottom first, and decodeText pushes in read order, so the top of
				// the stack comes back as the top.
				Variable[] a = stack.toArray(new Variable[size]);
				text += '\t' + Integer.toString(size);
				for(int i = 0; i < size; i++)
				{
					text = a[i].encodeText(text);
				}
  				break;
			}
			case 15:	// Sprite
			{
				PhysicsSprite o = (PhysicsSprite)value;
				// text already holds the header at this point, so this check always adds the tab
				// that separates the kind field from the sprite fields.
				if (text.length() > 0)
					text += '\t';

				// From here down to stateEnabled the fields are positional and unnamed, so their
				// order must match decodeText's reads one for one.
				text += Integer.toString(o.type);		// type of sprite
				text += '\t' + StringCodec.encodeFloat(o.posX);
				text += '\t' + StringCodec.encodeFloat(o.posY);
				text += '\t' + StringCodec.encodeFloat(o.width);
				text += '\t' + StringCodec.encodeFloat(o.height);
				// The tileset is stored by its assetPath, which decodeText resolves with
				// Tileset.getByName; with no tileset the field is left empty but still present, so
				// positions stay aligned.
				if (o.tileset != null)
					text += "\t" + o.tileset.assetPath;
				else
					text += '\t';	// Zero string length if not set
				text += '\t' + Integer.toString(o.getTileIndex());
				text += '\t' + StringCodec.encodeFloat(o.originX);
				text += '\t' + StringCodec.encodeFloat(o.originY);
				text += '\t' + StringCodec.encodeFloat(o.scaleX);
				text += '\t' + StringCodec.encodeFloat(o.scaleY);
				text += '\t' + StringCodec.encodeFloat(o.velocityX);
				text += '\t' + StringCodec.encodeFloat(o.velocityY);
				text += '\t' + StringCodec.encodeFloat(o.accelerationX);
				text += '\t' + StringCodec.encodeFloat(o.accelerationY);
				text += '\t' + StringCodec.encodeFloat(o.rotation);
				text += '\t' + StringCodec.encodeFloat(o.tintR);
				text += '\t' + StringCodec.encodeFloat(o.tintG);
				text += '\t' + StringCodec.encodeFloat(o.tintB);
				text += '\t' + StringCodec.encodeFloat(o.tintA);
				text += '\t' + StringCodec.encodeFloat(o.radius);
				text += '\t' + StringCodec.encodeBoolean(o.collidable);
				text += '\t' + StringCodec.encodeBoolean(o.movable);
				text += '\t' + StringCodec.encodeBoolean(o.pushable);
				text += '\t' + StringCodec.encodeBoolean(o.linkable);
				text += '\t' + StringCodec.encodeBoolean(o.hasShadow);
				text += '\t' + StringCodec.encodeBoolean(o.modifiersActive);
				text += '\t' + StringCodec.encodeFloat(o.size);
				text += '\t' + StringCodec.encodeFloat(o.mass);
				text += '\t' + Long.toString(o.maxEnergy);
				text += '\t' + Long.toString(o.energy);
				text += '\t' + Long.toString(o.maxShield);
				text += '\t' + Long.toString(o.shield);
				text += '\t' + StringCodec.encodeBoolean(o.hasShieldDrain);
				text += '\t' + StringCodec.encodeBoolean(o.fixed);
				text += '\t' + StringCodec.encodeBoolean(o.animating);
				text += '\t' + Integer.toString(o.animStartFrame);
				text += '\t' + Integer.toString(o.animEndFrame);
				text += '\t' + Integer.toString(o.animRepeats);
				text += '\t' + StringCodec.encodeFloat(o.animDelay);
				text += '\t' + Integer.toString(o.animFinalFrame);
				text += '\t' + Long.toString(o.animTime);
				text += '\t' + StringCodec.encodeBoolean(o.animRandom);
				// The whole frame sequence occupies a single field, which decodeText reads back
				// with decodeInts.
				text += '\t' + StringCodec.encodeInts(o.frameSequence);
				text += '\t' + Integer.toString(o.sequencePos);
				text += '\t' + Integer.toString(o.animFrame);
				text += '\t' + Long.toString(o.cooldownEnd);
				text += '\t' + Long.toString(o.cooldownSpan);
				text += '\t' + Long.toString(o.stunEnd);
				text += '\t' + Long.toString(o.stunSpan);
				text += '\t' + StringCodec.encodeFloat(o.spinSpeed);
				text += '\t' + StringCodec.encodeFloat(o.spinAngle);
				text += '\t' + Integer.toString(o.spinRepeats);
				text += '\t' + StringCodec.encodeBoolean(o.spinning);
				text += '\t' + StringCodec.encodeFloat(o.rotateTarget);
				text += '\t' + StringCodec.encodeFloat(o.rotationSpeed);
				text += '\t' + StringCodec.encodeBoolean(o.rotating);
				text += '\t' + StringCodec.encodeBoolean(o.followTarget);
				text += '\t' + StringCodec.encodeFloat(o.tintRTarget);
				text += '\t' + StringCodec.encodeFloat(o.tintRSpeed);
				text += '\t' + StringCodec.encodeFloat(o.tintGTarget);
				text += '\t' + StringCodec.encodeFloat(o.tintGSpeed);
				text += '\t' + StringCodec.encodeFloat(o.tintBTarget);
				text += '\t' + StringCodec.encodeFloat(o.tintBSpeed);
				text += '\t' + StringCodec.encodeFloat(o.tintATarget);
				text += '\t' + StringCodec.encodeFloat(o.tintASpeed);
				text += '\t' + StringCodec.encodeBoolean(o.scaling);
				text += '\t' + StringCodec.encodeFloat(o.moveTargetX);
				text += '\t' + StringCodec.encodeFloat(o.moveTargetY);
				text += '\t' + StringCodec.encodeFloat(o.moveSpeedZ);
				text += '\t' + StringCodec.encodeFloat(o.moveSpeedY);
				text += '\t' + StringCodec.encodeBoolean(o.moving);
				text += '\t' + StringCodec.encodeFloat(o.destX);
				text += '\t' + StringCodec.encodeFloat(o.destY);
				text += '\t' + Long.toString(o.moveEndTime);
				text += '\t' + StringCodec.encodeBoolean(o.movingToPoint);
				text += '\t' + StringCodec.encodeFloat(o.velocityX2);
				text += '\t' + StringCodec.encodeFloat(o.velocityY2);
				text += '\t' + StringCodec.encodeFloat(o.minX);
				text += '\t' + StringCodec.encodeFloat(o.maxXLimit);
				text += '\t' + StringCodec.encodeFloat(o.minYLimit);
				text += '\t' + StringCodec.encodeFloat(o.maxYLimit);
				text += '\t' + Integer.toString(o.stateMode);
				text += '\t' + StringCodec.encodeBoolean(o.stateEnabled);
				// Properties are written as a nested HashMap handle, so they start with 1009.
				// decodeText tests for that id to decide whether a map follows, and with no
				// properties nothing is written at all.
				if (o.properties != null)		// Write out properties
				{
					// This temporary handle wraps o.properties by reference and is used only for
					// its encodeText.
					ObjectHandle rangeOH = new ObjectHandle(9, o.properties);
					text = rangeOH.encodeText(text);
				}
				break;
			}
		}
		return(text);
	}
	
	@Override
	public final String decodeText(String text)
	{
		// version first holds the type id and, once the 1009 check passes, the format version.
		int version;	// Content format version
		String key;
				
		// text must begin at this handle's type id. Each value is read from the first field, and
		// removeField then drops that field, so text always begins at the next unread field.
		version = StringCodec.decodeInt(text);
		if (version != 1009)
		{
			// On a wrong id the text is returned untouched and neither kind nor value is set.
			Run.executeCommand(R.string.ERR_LOADCODEERROR);
			return(text);
		}
		
		text = DelimitedText.removeField(text, 0, '\t');
		version = StringCodec.decodeInt(text);
		
		text = DelimitedText.removeField(text, 0, '\t');
		// kind is overwritten from the stream, so the handle takes the saved kind whatever it was
		// constructed with.
		kind = StringCodec.decodeInt(text);
		
		text = DelimitedText.removeField(text, 0, '\t');
		
		// Kinds with no case consume only the three header fields and return the rest.
		switch(kind)
		{
			case 8:		// ArrayList
			{
				int size = StringCodec.decodeInt(text);
				text = DelimitedText.removeField(text, 0, '\t');
				ArrayList<Variable> arrayList = new ArrayList<Variable>();
				for(int i = 0; i < size; i++)
				{
					// Variable.create builds an empty Variable from the element's type id. The id
					// is left in text because the element's decodeText reads and checks it itself,
					// just as this method does with 1009.
					Variable c = Variable.create(StringCodec.decodeInt(text));
					if (c == null)
					{
						// On an unknown type id, decoding returns at that element, and value is
						// never assigned, so the partly read list is dropped.
						Run.executeCommand(R.string.ERR_LOADCODEFORMATERROR);
						return(text);
					}
					else
					{
						text = c.decodeText(text);
						arrayList.add(i, c);
					}
				}
				value = arrayList;
				break;
			}
			case 9:		// HashMap
			{
				int size = StringCodec.decodeInt(text);
				text = DelimitedText.removeField(text, 0, '\t');
				HashMap<String, Variable> hashMap = new HashMap<String, Variable>();
				key = "";
				for(int i = 0; i < size; i++)
				{
	
					// Version 1 streams wrote keys raw; later versions URL-decode them, so a%09b
					// becomes a key containing a tab.
					if (version > 1)
					{
						try
						{
							key = URLDecoder.decode(DelimitedText.getField(DelimitedText.getField(text, 0, '\t'), 0, '\t'), "UTF-8");
						}
						catch(Exception e)
						{
							Run.setError(R.string.ERR_LOADCODEERROR, e.getMessage());
						}
						catch(Error er)
						{
							Run.executeCommand(R.string.ERR_OUTOFMEMORY);
						}
					}
					else
					{
						key = DelimitedText.getField(text, 0, '\t');
					}
					
					// The key field is removed in both branches before the value's type id is
					// read.
					text = DelimitedText.removeField(text, 0, '\t');

					Variable c = Variable.create(StringCodec.decodeInt(text));
					if (c == null)
					{
						Run.executeCommand(R.string.ERR_LOADCODEFORMATERROR);
						return(text);
					}
					else
					{
						text = c.decodeText(text);
						// put overwrites on a repeated key, so if the stream holds duplicate keys
						// the last value wins.
						hashMap.put(key, c);
					}
				}
				value = hashMap;
				break;
			}
			case 10:	// LinkedList
			{
				int size = StringCodec.decodeInt(text);
				text = DelimitedText.removeField(text, 0, '\t');
				LinkedList<Variable> linkedList = new LinkedList<Variable>();
				for(int i = 0; i < size; i++)
				{
					Variable c = Variable.create(StringCodec.decodeInt(text));
					if (c == null)
					{
						Run.executeCommand(R.string.ERR_LOADCODEFORMATERROR);
						return(text);
					}
					else
					{
						text = c.decodeText(text);
						linkedList.add(c);
					}
				}
       			value = linkedList;
  				break;
			}
			case 11:	// SparseArray
			{
				int i, index;
				int size = StringCodec.decodeInt(text);
				text = DelimitedText.removeField(text, 0, '\t');
				SparseArray<Variable> sparseArray = new SparseArray<Variable>();
				for(i = 0; i < size; i++)
				{
					// Each entry is an integer index field followed by the element, mirroring the
					// SparseArray encoding.
					index = StringCodec.decodeInt(text);
					text = DelimitedText.removeField(text, 0, '\t');
					Variable c = Variable.create(StringCodec.decodeInt(text));
					if (c == null)
					{
						Run.executeCommand(R.string.ERR_LOADCODEFORMATERROR);
						return(text);
					}
					else
					{
						text = c.decodeText(text);
						// put replaces any entry at the same index, so a repeated index keeps the
						// last element read.
						sparseArray.put(index, c);
					}
				}
       			value = sparseArray;
  				break;
			}
			case 12:	// Stack
			{
				int size = StringCodec.decodeInt(text);
				text = DelimitedText.removeField(text, 0, '\t');
				Stack<Variable> stack = new Stack<Variable>();
				for(int i = 0; i < size; i++)
				{
					Variable c = Variable.create(StringCodec.decodeInt(text));
					if (c == null)
					{
						Run.executeCommand(R.string.ERR_LOADCODEFORMATERROR);
						return(text);
					}
					else
					{
						text = c.decodeText(text);
						// Pushing in read order makes the last element written the top, matching
						// encodeText's bottom-first order.
						stack.push(c);
					}
				}
       			value = stack;
  				break;
			}
			case 15:	// Sprite
			{
				// The sprite is built with a null argument and then filled field by field, in
				// exactly the order encodeText wrote them.
				PhysicsSprite o = new PhysicsSprite(null);
				
				// Decode Sprite data from buffer
				o.type = StringCodec.decodeInt(text);		// type of sprite
				text = DelimitedText.removeField(text, 0, '\t');
				o.setX(StringCodec.decodeFloat(text));
				text = DelimitedText.removeField(text, 0, '\t');
				o.setY(StringCodec.decodeFloat(text));
				text = DelimitedText.removeField(text, 0, '\t');
				o.setWidth(StringCodec.decodeFloat(text));
				text = DelimitedText.removeField(text, 0, '\t');
				o.setHeight(StringCodec.decodeFloat(text));
				text = DelimitedText.removeField(text, 0, '\t');
				
				// This field holds the assetPath written by encodeText, which Tileset.getByName
				// matches back to a tileset before the tile index is applied.
				key = DelimitedText.getField(text, 0, '\t');
				Tileset tileset = Tileset.getByName(key);
				o.setTileset(tileset);
				text = DelimitedText.removeField(text, 0, '\t');
				o.setTileIndex(StringCodec.decodeInt(text));
				text = DelimitedText.removeField(text, 0, '\t');
				// The origin and scale are assigned directly: the scale setters would move the
				// position read above to keep the pivot.
				o.originX = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.originY = StringCodec.decodeFloat(text);

				text = DelimitedText.removeField(text, 0, '\t');
				o.scaleX = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.scaleY = StringCodec.decodeFloat(text);
				// The quad is rebuilt here, as a sprite loaded while the engine is paused is drawn
				// before any frame's update refreshes it.
				o.updateVertices();
				
				text = DelimitedText.removeField(text, 0, '\t');
				o.velocityX = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.velocityY = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.accelerationX = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.accelerationY = StringCodec.decodeFloat(text);

				text = DelimitedText.removeField(text, 0, '\t');
				o.setRotation(StringCodec.decodeFloat(text));
				text = DelimitedText.removeField(text, 0, '\t');
				o.tintR = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.tintG = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.tintB = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.tintA = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.radius = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.collidable = StringCodec.decodeBoolean(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.movable = StringCodec.decodeBoolean(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.pushable = StringCodec.decodeBoolean(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.linkable = StringCodec.decodeBoolean(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.hasShadow = StringCodec.decodeBoolean(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.modifiersActive = StringCodec.decodeBoolean(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.size = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.mass = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				// Each maximum is set before its current value, mirroring the write order:
				// maxEnergy before energy, maxShield before shield.
				o.setMaxEnergy(StringCodec.decodeLong(text));
				text = DelimitedText.removeField(text, 0, '\t');
				o.setEnergy(StringCodec.decodeLong(text));
				text = DelimitedText.removeField(text, 0, '\t');
				o.setMaxShield(StringCodec.decodeLong(text));
				text = DelimitedText.removeField(text, 0, '\t');
				o.setShield(StringCodec.decodeLong(text));
				text = DelimitedText.removeField(text, 0, '\t');
				o.hasShieldDrain = StringCodec.decodeBoolean(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.fixed = StringCodec.decodeBoolean(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.animating = StringCodec.decodeBoolean(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.animStartFrame = StringCodec.decodeInt(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.animEndFrame = StringCodec.decodeInt(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.animRepeats = StringCodec.decodeInt(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.animDelay = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.animFinalFrame = StringCodec.decodeInt(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.animTime = StringCodec.decodeLong(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.animRandom = StringCodec.decodeBoolean(text);
				text = DelimitedText.removeField(text, 0, '\t');
				// The whole frame sequence is one field, unpacked by decodeInts.
				o.frameSequence = StringCodec.decodeInts(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.sequencePos = StringCodec.decodeInt(text);				
				text = DelimitedText.removeField(text, 0, '\t');
				o.animFrame = StringCodec.decodeInt(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.cooldownEnd = StringCodec.decodeLong(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.cooldownSpan = StringCodec.decodeLong(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.stunEnd = StringCodec.decodeLong(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.stunSpan = StringCodec.decodeLong(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.spinSpeed = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.spinAngle = StringCodec.decodeFloat(text);				
				text = DelimitedText.removeField(text, 0, '\t');
				o.spinRepeats = StringCodec.decodeInt(text);				
				text = DelimitedText.removeField(text, 0, '\t');
				o.spinning = StringCodec.decodeBoolean(text);				
				text = DelimitedText.removeField(text, 0, '\t');
				o.rotateTarget = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.rotationSpeed = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.rotating = StringCodec.decodeBoolean(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.followTarget = StringCodec.decodeBoolean(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.tintRTarget = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.tintRSpeed = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.tintGTarget = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.tintGSpeed = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.tintBTarget = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.tintBSpeed = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.tintATarget = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.tintASpeed = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.scaling = StringCodec.decodeBoolean(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.moveTargetX = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.moveTargetY = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.moveSpeedZ = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.moveSpeedY = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.moving = StringCodec.decodeBoolean(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.destX = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.destY = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.moveEndTime = StringCodec.decodeLong(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.movingToPoint = StringCodec.decodeBoolean(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.velocityX2 = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.velocityY2 = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.minX = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.maxXLimit = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.minYLimit = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.maxYLimit = StringCodec.decodeFloat(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.stateMode = StringCodec.decodeInt(text);
				text = DelimitedText.removeField(text, 0, '\t');
				o.stateEnabled = StringCodec.decodeBoolean(text);
				// With stateEnabled's field removed, text now begins at whatever followed the
				// sprite in the stream.
				text = DelimitedText.removeField(text, 0, '\t');
				// Optional properties map follows as a nested handle
				if (StringCodec.decodeInt(text) == 1009)
				{
					// A temporary kind 9 handle decodes the nested map, consuming its header and
					// entries, and the map it builds becomes the sprite's properties.
					ObjectHandle rangeOH = new ObjectHandle(9, null);
					text = rangeOH.decodeText(text);
					o.properties = (HashMap<String, Variable>)rangeOH.value;
				}
				
				// value is assigned only after every sprite field has been read.
				this.value = o;
				break;
			}
		}
		// Returning the remaining text lets a containing handle go on to decode its next element.
		return(text);
	}

	/**
	 * Selects how value is cast in every switch, and decodeText overwrites it from the stream.
	 * Kinds seen here: 2 is a Bitmap, 8 to 12 are the five containers, 13 is a Tileset, 15 is a
	 * PhysicsSprite and 16 is a BitmapFont.
	 */
	int kind;
		  
}
