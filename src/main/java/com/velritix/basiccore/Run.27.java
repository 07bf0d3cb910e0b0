/*
 * Implements interpreter commands and functions that move values between program variables and
 * Java collections (list, hash map, queue, sparse array, stack) reached through an ObjectHandle,
 * plus one that rebuilds a value from an encoded string. Every method reads its arguments from the
 * shared static parser state through expect, parseObjectExpr, parseComparison, evalString and
 * parseVariableRef, and reports failure through setError, which the caller checks with hasError.
 * The collection is chosen by ObjectHandle.kind, 8 to 12. takeElement and loadStringCode share one
 * ladder of type pairs that decides whether the value goes through VariableAccessor setters or is written
 * into memory under the destination's token id.
 */
package com.velritix.basiccore;

import static com.velritix.basiccore.R.string.*;

import android.app.Activity;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.util.SparseArray;
import android.view.View;
import com.velritix.basiccore.engine.StringCodec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

public class Run extends Activity implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener,
        View.OnClickListener
{
    /**
     * Variable storage that is shared by all instances; the object-typed branches write into it
     * directly by token id with assignEntry instead of going through a VariableAccessor.
     */
    static VariableStore memory = null;
    static VariableAccessor currentVariable = null;
    /**
     * Together with currentToken, this is the parser cursor; takeElement and loadStringCode save
     * both and restore them to look one token ahead and then re-parse.
     */
    private static int charPos = 0;
    private static int currentToken = 0;

    //---------------------------------------------
    //
    //           Command implementation
    //
    //---------------------------------------------


    /**
     * takeElement — reads one element of a list, hash map, queue, sparse array or stack
     * into a variable.
     * @param takeout true = remove the element as well; false = leave it in place
     * @return -2 on success, -4 on error
     */
    private int takeElement(boolean takeout)
    {
        // Holds the fetched element; every branch that reaches the conversion ladder below either
        // sets it or returns -4 first.
        VariableAccessor fe;
        // parse the object reference
        ObjectHandle ObjValue=parseObjectExpr(0);
        // The object expression is checked before any comma is consumed, so a bad handle stops the
        // command at once.
        if (hasError()) return -4;

        expect(44); // ','
        // Look ahead for the id of the destination variable, then rewind the parser
        int savedPos=charPos; int savedToken=currentToken;
        // Consuming whatever token is current moves currentToken to the following token, which is
        // taken as the destination's id; the rewind below lets parseVariableRef read the full
        // reference, subscripts included, from its start.
        expect(currentToken);
        int idDest=currentToken;
        charPos=savedPos; currentToken=savedToken;

        VariableAccessor ct1 = new VariableAccessor(); // destination
        // ct1 now describes the destination; its value type is what the conversion ladder compares
        // against.
        if (!parseVariableRef(ct1, true)) {
            setError(ERR_NOSUCHVARIABLE, null);
            return -4;
        }
        switch (ObjValue.kind) {
            // ===================== Java List =========
            case 8: {
                expect(44); // ','
                // Now, search for the selected index
                @SuppressWarnings("unchecked")
                ArrayList<Variable> jList = (ArrayList<Variable>)ObjValue.value;
                // Valid indexes run from 0 to size-1; for a three-element list, 2 is accepted and
                // 3 is rejected.
                int index = toIntChecked(parseComparison());
                if ((index<0) || (index>=jList.size())) {
                    setError(ERR_ILLEGALARRAYINDEX, null); // Error: index out of range
                    return -4;
                }
                if (hasError()) return -4;
                fe=new VariableAccessor(jList.get(index));
                // The element is removed only after it has been wrapped in fe, so the value still
                // reaches the destination.
                if (takeout) jList.remove(index);
                break;
            }
            // ===================== Hash Map =========
            case 9: {
                expect(44); // ','
                // Now, search for the selected key
                @SuppressWarnings("unchecked")
                HashMap<String, Variable> hashMap = (HashMap<String, Variable>)ObjValue.value;
                // The key is evaluated as a string, and an empty key is refused before the map is
                // looked up.
                String skey=evalString();
                if (hasError()) return -4;
                // Does it look like the key is too short?
                if (skey.length()<=0) {
                    setError(ERR_ILLEGALARRAYINDEX, null);
                    return -4;
                }
                fe=new VariableAccessor(hashMap.get(skey));
                // A key with no entry makes get return null, which is reported here instead of
                // reaching the conversion ladder.
                if (fe.value==null) {
                    setError(ERR_QUEUEEMPTY, null); // no value stored under this key
                    return -4;
                }
                if (takeout) hashMap.remove(skey);
                break;
            }
            // ===================== Java Queue =========
            case 10: {
                try {
                    @SuppressWarnings("unchecked")
                    Queue<Variable> jQueue = (LinkedList<Variable>)ObjValue.value;
                    // On an empty LinkedList, remove throws NoSuchElementException, which the
                    // catch turns into ERR_QUEUEERROR, while peek returns null, which the null
                    // check catches.
                    if (takeout) fe=new VariableAccessor(jQueue.remove());
                    else         fe=new VariableAccessor(jQueue.peek());
                    if (fe.value==null) {
                        setError(ERR_QUEUEEMPTY, null);
                        return -4;
                    }
                }
                catch(Exception e) {
                    setError(ERR_QUEUEERROR, e.getMessage());
                    return -4;
                }
                break;
            }
            // ===================== Sparse Array =========
            case 11: {
                expect(44); // ','
                @SuppressWarnings("unchecked")
                SparseArray<Variable> sparseArray = (SparseArray<Variable>)ObjValue.value;
                // Only a lower bound is checked because sparse array keys need not be contiguous;
                // a missing key makes get return null, which the check below reports.
                int index=toIntChecked(parseComparison());
                if (index<0) {
                    setError(ERR_ILLEGALARRAYINDEX, null);
                    return -4;
                }
                if (hasError()) return -4;
                fe=new VariableAccessor(sparseArray.get(index));
                if (fe.value==null) {
                    setError(ERR_SPARSEARRAYBADINDEX, null); // no element at this index
                    return -4;
                }
                // delete removes just this key; the other keys keep their positions.
                if (takeout) sparseArray.delete(index);
                break;
            }
            // ===================== Java Stack =========
            case 12: {
                try {
                    @SuppressWarnings("unchecked")
                    Stack<Variable> jStack = (Stack<Variable>)ObjValue.value;
                    // pop and peek both throw EmptyStackException on an empty stack, which ends in
                    // the catch as ERR_STACKERROR.
                    if (takeout) fe=new VariableAccessor(jStack.pop());
                    else         fe=new VariableAccessor(jStack.peek());
                    if (fe.value==null) {
                        setError(ERR_HASHMAPBADKEY, null);
                        return -4;
                    }
                }
                catch(Exception e) {
                    setError(ERR_STACKERROR, e.getMessage());
                    return -4;
                }
                break;
            }
            default:
                setError(ERR_TYPEMISMATCHOBJECTNOTSUPPORTED, null);
                return -4;
        }
        // Convert between the element's type and the destination's type
        if ((fe.value.type==1003) && (ct1.value.type==1004)) {
            ct1.setDouble(fe.getDouble());
            return -2;
        } else if ((fe.value.type==1002) && (ct1.value.type==1005)) {
            ct1.setString(fe.getString());
            return -2;
        } else if ((fe.value.type==1009) && (ct1.value.type==1010)) {
            ct1.setObject(fe.getObject());
            return -2;
        } else if (fe.value.type==1009 && ct1.value.type==1003) {
            // store a copy of the object directly under the destination id
            memory.assignEntry(idDest, fe.duplicate());
            return -2;
        } else if (fe.value.type==1009 && ct1.value.type==1004) {
            // Step 1. Replace the destination's value with a new expression (but keep the subscripts)
            int[] subscripts=ct1.subscripts; ct1.setValue(new IntArrayResult(false,fe.getInt(),ct1.getDimensionCount(),ct1.getSizes()));
            ct1.subscripts=subscripts;
            // Step 2. Set the object reference
            ct1.setObject(fe.getObject());
            // Step 3. Store it under the destination id
            memory.assignEntry(idDest,ct1.value);
            return -2;
        } else if (ct1.value.type!=fe.value.type) { // not same type
            setError(ERR_TYPEMISMATCHDATAMISMATCH, null);
            return -4;
        }
        // Only same-type pairs reach this point; assign returning false becomes the error code -4.
        return ((!ct1.assign(fe)) ? -4 : -2);
    }

    /**
     * storeElement — adds a value to a list, hash map, queue, sparse array or stack.
     * @return -2 on success, -4 on error
     */
    private int storeElement()
    {
        // The command token must come first; the object expression follows it.
        expect(10175); // 'add'

        // parse the object reference
        ObjectHandle ObjValue=parseObjectExpr(0);
        if (hasError()) return -4;

        expect(44); // ','
        // token id of the value variable, which decides how the value is wrapped
        int tkValue=currentToken;

        VariableAccessor ct1 = new VariableAccessor();
        if (!parseVariableRef(ct1,true)) {
            setError(ERR_NOSUCHVARIABLE, null); return -4;
        }
        if (hasError()) return -4;
        // After the variable only token 10001 or a comma may follow, so anything else after the
        // variable name is refused rather than evaluated.
        if ((currentToken!=10001) && (currentToken!=44)) {
            setError(ERR_ONLYVARIABLESALLOWED, null);
            return -4;
        }
        // Wrap the variable's current value into a standalone constant
        switch (tkValue) {
            case 1004:
                ct1=new VariableAccessor(new BoolHeader(false,ct1.getDouble()));
                break;
            case 1005:
                ct1=new VariableAccessor(new StringValue(false,ct1.getString()));
                break;
            case 1010:
                ct1=new VariableAccessor(new ObjectHandle(ct1.getInt(),ct1.getObject()));
                break;
            default:
                break;
        }
        switch (ObjValue.kind) {
            case 8: { // ---------------------------------------- Java List
                @SuppressWarnings("unchecked")
                ArrayList<Variable> jList = (ArrayList<Variable>)ObjValue.value;
                // optional insert position
                if (currentToken==44) {
                    expect(44); // ','
                    int index = toIntChecked(parseComparison());
                    if (hasError()) return -4;
                    // Here the index may equal size, which means append; for a three-element list,
                    // 3 is accepted and 4 is rejected.
                    if ((index<0) || (index>jList.size())) {
                        setError(ERR_ILLEGALARRAYINDEX, null); // Error: index out of range
                        return -4;
                    }
                    jList.add(index,ct1.duplicate());
                    break;
                }
                jList.add(ct1.duplicate());
                break;
            }
            case 9: { // ---------------------------------------- Hash Map
                @SuppressWarnings("unchecked")
                HashMap<String, Variable> hashMap = (HashMap<String, Variable>)ObjValue.value;
                expect(44); // ','
                String skey=evalString();
                if (hasError()) return -4;
                // Does it look like the key is too short?
                if (skey.length()<=0) {
                    setError(ERR_ILLEGALARRAYINDEX, null);
                    return -4;
                }
                // put replaces any value already stored under the same key, so the map never holds
                // duplicate keys.
                hashMap.put(skey, ct1.duplicate());
                break;
            }
            case 10: { // ---------------------------------------- Java Queue
                try {
                    @SuppressWarnings("unchecked")
                    Queue<Variable> jQueue = (LinkedList<Variable>)ObjValue.value;
                    // The value is added at the tail, and takeElement reads from the head, so the
                    // queue is first in, first out.
                    jQueue.add(ct1.duplicate());
                }
                catch(Exception e) {
                    setError(ERR_QUEUEERROR, e.getMessage());
                    return -4;
                }
                break;
            }
            case 11: { // ---------------------------------------- Sparse Array
                @SuppressWarnings("unchecked")
                SparseArray<Variable> sparseArray = (SparseArray<Variable>)ObjValue.value;
                expect(44); // ','
                int sparseIndex=toIntChecked(parseComparison());
                if (hasError()) return -4;
                if (sparseIndex<0) {
                    setError(ERR_ILLEGALARRAYINDEX, null); // Error: index out of range
                    return -4;
                }
                // put overwrites any element already at this index.
                sparseArray.put(sparseIndex,ct1.duplicate());
                break;
            }
            case 12: { // ---------------------------------------- Java Stack
                try {
                    @SuppressWarnings("unchecked")
                    Stack<Variable> jStack = (Stack<Variable>)ObjValue.value;
                    // add appends at the end of the Stack, which is the top that pop and peek
                    // read, so it acts as a push.
                    jStack.add(ct1.duplicate());
                } catch(Exception e) {
                    setError(ERR_STACKERROR, e.getMessage());
                    return -4;
                }
                break;
            }
            default:
                setError(ERR_TYPEMISMATCHOBJECTNOTSUPPORTED, null);
                return -4;
        }
        return -2;
    }

    /**
     * countElements — implements count(object): number of elements in a list, hash map,
     * queue, sparse array or stack.
     * @return value
     */
    private double countElements() // count
    {
        // Stays 0 when the kind is not supported, so on error the function yields 0 as well as
        // setting the error.
        double elCount=0;
        expect(20134); // 'count'
        expect(40); // '('
        ObjectHandle ObjValue=parseObjectExpr(0);
        expect(41); // ')'
        // The closing parenthesis is consumed before the error check, so a failed parse still
        // leaves the cursor past the call.
        if (hasError()) return 0;
        // Each branch returns the collection's size() as a double; for a sparse array, that counts
        // stored keys, not the highest index.
        switch (ObjValue.kind) {
        case 8: { // ------------------------------------------------------------ Java List
                @SuppressWarnings("unchecked")
                ArrayList<Variable> jList = (ArrayList<Variable>)ObjValue.value;
                elCount=jList.size();
            }
            break;
        case 9: {   // ----------------------------------------------------------- Hash Map
                @SuppressWarnings("unchecked")
                HashMap<String, Variable> hashMap=(HashMap<String, Variable>)ObjValue.value;
                elCount=hashMap.size();
            }
            break;
        case 10: {   // ---------------------------------------------------------- Java Queue
                @SuppressWarnings("unchecked")
                Queue<Variable> linkedList=(LinkedList<Variable>)ObjValue.value;
                elCount=linkedList.size();
            }
            break;
        case 11: { // ----------------------------------------------------------- Sparse Array
                @SuppressWarnings("unchecked")
                SparseArray<Variable> sparseArray = (SparseArray<Variable>)ObjValue.value;
                elCount=sparseArray.size();
            }
            break;
        case 12: { // ----------------------------------------------------------- Java Stack
                @SuppressWarnings("unchecked")
                Stack<Variable> jStack=(Stack<Variable>)ObjValue.value;
                elCount=jStack.size();
            }
            break;
        default:
            setError(ERR_TYPEMISMATCHOBJECTNOTSUPPORTED, null);
            break;
        }
        return elCount;
    }

    // ═══════════════════════════════════════════════════════════
    /** readElementNumber(objectVar[, index]) — value derived from the type code of an element, 0 if there is none. */
    private double readElementNumber() {
        // Each branch consumes its own arguments and the closing parenthesis before hasError is
        // checked, because the argument count depends on the kind.
        expect(20135);
        expect(40); // '('
        ObjectHandle ObjValue = parseObjectExpr(0);
        if (hasError()) return 0;
        double result = 0;
        switch (ObjValue.kind)
        {
            case 8: { // list
                expect(44); // ','
                int index = toIntChecked(parseComparison());
                expect(41); // ')'
                if (hasError()) return 0;
                @SuppressWarnings("unchecked") ArrayList<Variable> jList = (ArrayList<Variable>)ObjValue.value;
                // The same range rule as in takeElement applies: 0 to size-1.
                if (index<0 || index>=jList.size()) {
                    setError(ERR_ILLEGALARRAYINDEX, null); return 0;
                }
                Variable cij = jList.get(index);
                // A stored null gives 0; otherwise the result comes from codeToValue applied to
                // the element's type field.
                result = (cij==null) ? 0 : codeToValue(cij.type);
                break;
            }
            case 9: { // hash map
                expect(44); // ','
                String key = evalString();
                expect(41); // ')'
                if (hasError()) return 0;
                // An empty key is an error; a missing key is not, and gives 0 through the null
                // check below.
                if (key.length()<=0) { setError(ERR_ILLEGALARRAYINDEX, null); return 0; }
                @SuppressWarnings("unchecked") HashMap<String, Variable> hm = (HashMap<String, Variable>)ObjValue.value;
                Variable cij = hm.get(key);
                result = (cij==null) ? 0 : codeToValue(cij.type);
                break;
            }
            case 10: { // queue
                expect(41); // ')'
                if (hasError()) return 0;
                Variable cij;
                try {
                    @SuppressWarnings("unchecked") Queue<Variable> jQ = (LinkedList<Variable>)ObjValue.value;
                    // peek reads the head without removing it; on an empty queue it returns null,
                    // so the result is 0.
                    cij = jQ.peek();
                } catch (Exception e) { break; }
                result = (cij==null) ? 0 : codeToValue(cij.type);
                break;
            }
            case 11: { // sparse array
                expect(44); // ','
                int index = toIntChecked(parseComparison());
                expect(41); // ')'
                if (hasError()) return 0;
                if (index<0) { setError(ERR_ILLEGALARRAYINDEX, null); return -4; }
                @SuppressWarnings("unchecked") SparseArray<Variable> jSparseArray = (SparseArray<Variable>)ObjValue.value;
                Variable cij = jSparseArray.get(index);
                // An index with no stored element gives null and therefore 0, not an error.
                result = (cij==null) ? 0 : codeToValue(cij.type);
                break;
            }
            case 12: { // stack
                expect(41); // ')'
                if (hasError()) return 0;
                Variable cij;
                try {
                    @SuppressWarnings("unchecked") Stack<Variable> jStack = (Stack<Variable>)ObjValue.value;
                    // On an empty stack, peek throws; the catch breaks out of the switch with
                    // result still 0.
                    cij = jStack.peek();
                } catch (Exception e) { break; }
                result = (cij==null) ? 0 : codeToValue(cij.type);
                break;
            }
            default:
                setError(ERR_TYPEMISMATCHOBJECTNOTSUPPORTED, null);
                return 0;
        }
        return result;
    }

    // ➜ readElementValue(objectVar[, index]) — integer value of an element, 0 if there is none.
    private double readElementValue() {
        // Works like readElementNumber but returns the element's int value through VariableAccessor.getInt
        // instead of a value derived from its type.
        expect(20136);
        expect(40); // '('
        ObjectHandle ObjValue = parseObjectExpr(0);
        if (hasError()) return 0;
        double result = 0;
        switch (ObjValue.kind)
        {
            case 8: { // ------- list, by int index -----------------
                expect(44); // ','
                int index = toIntChecked(parseComparison());
                expect(41); // ')'
                if (hasError()) return 0;
                @SuppressWarnings("unchecked") ArrayList<Variable> jList = (ArrayList<Variable>)ObjValue.value;
                if (index<0 || index>=jList.size()) {
                    setError(ERR_ILLEGALARRAYINDEX, null); return 0;
                }
                // The element is wrapped in a VariableAccessor so that getInt can convert it; a null value
                // short-circuits to 0 before getInt is called.
                VariableAccessor cv = new VariableAccessor(jList.get(index));
                result = (cv.value==null) ? 0 : cv.getInt();
                break;
            }
            case 9: { // ------ hash map, by key -------------------
                expect(44); // ','
                String key = evalString();
                expect(41); // ')'
                if (hasError()) return 0;
                if (key.length()<=0) { setError(ERR_ILLEGALARRAYINDEX, null); return 0; }
                @SuppressWarnings("unchecked") HashMap<String, Variable> hm = (HashMap<String, Variable>)ObjValue.value;
                VariableAccessor cv = new VariableAccessor(hm.get(key));
                // A missing key wraps null, so the result is 0 rather than an error.
                result = (cv.value==null) ? 0 : cv.getInt();
                break;
            }
            case 10: { // queue
                expect(41); // ')'
                if (hasError()) return 0;
                VariableAccessor cv;
                Variable head;
                try {
                    @SuppressWarnings("unchecked") Queue<Variable> jQ = (LinkedList<Variable>)ObjValue.value;
                    // head is taken from the wrapper so that the null test below sees exactly what
                    // peek returned.
                    cv = new VariableAccessor(jQ.peek());
                    head = cv.value;
                } catch (Exception e) { break; }
                // If the catch fired, this line is skipped and result remains 0.
                result = (head==null) ? 0 : cv.getInt();
                break;
            }
            case 11: { // ---- sparse array, by int index -----------------
                expect(44); // ','
                int index = toIntChecked(parseComparison());
                expect(41); // ')'
                if (hasError()) return 0;
                if (index<0) { setError(ERR_ILLEGALARRAYINDEX, null); return -4; }
                @SuppressWarnings("unchecked") SparseArray<Variable> jSparseArray = (SparseArray<Variable>)ObjValue.value;
                VariableAccessor cv = new VariableAccessor(jSparseArray.get(index));
                // A sparse index with no element gives 0, the same as a missing key in the map.
                result = (cv.value==null) ? 0 : cv.getInt();
                break;
            }
            case 12: { // stack
                expect(41); // ')'
                if (hasError()) return 0;
                VariableAccessor cv;
                Variable top;
                try {
                    @SuppressWarnings("unchecked") Stack<Variable> jStack = (Stack<Variable>)ObjValue.value;
                    // The stack top is read without being removed; an empty stack throws, and the
                    // break leaves result at 0.
                    cv = new VariableAccessor(jStack.peek());
                    top = cv.value;
                } catch (Exception e) { break; }
                result = (top==null) ? 0 : cv.getInt();
                break;
            }
            default:
                setError(ERR_TYPEMISMATCHOBJECTNOTSUPPORTED, null);
                return 0;
        }
        return result;
    }

    /**
     * loadStringCode — implements loadCode(destination, encodedString): decodes a value
     * from the string and stores it in the destination variable.
     * @return the decoded text, or the input string if nothing was decoded
     */
    private String loadStringCode()
    {
        String code = "";
        // After the command token and the opening parenthesis come the destination variable and
        // the encoded string.
        expect(30104); // 'loadCode'
        expect(40); // '('
        // Look ahead for the id of the destination variable, then rewind the parser
        int savedPos=charPos; int savedToken=currentToken;
        expect(currentToken);
        int idDest=currentToken;
        charPos=savedPos; currentToken=savedToken;

        VariableAccessor ct1 = new VariableAccessor();
        // If the destination cannot be resolved, the string argument is never parsed and the error
        // is already set.
        if (!parseVariableRef(ct1,true)) {
            setError(ERR_NOSUCHVARIABLE, null);
            return code;
        }
        expect(44); // ','
        code = evalString();
        expect(41); // ')'
        // With an error pending, the raw string is returned unchanged and no decoding is tried.
        if (hasError()) return code;
        // Decode the stored constant
        Variable codeLenCF = Variable.create(StringCodec.decodeInt(code));
        if (codeLenCF==null) {
            setError(ERR_LOADCODEFORMATERROR, null);
            return code;
        }
        // decodeText fills the constant from the string and returns the text that becomes this
        // function's result.
        code=codeLenCF.decodeText(code);
        // Move the object to the variable
        VariableAccessor fe = new VariableAccessor(codeLenCF);
        // Convert between the decoded type and the destination's type
        if ((fe.value.type==1003) && (ct1.value.type==1004)) {
            ct1.setDouble(fe.getDouble());
        } else if ((fe.value.type==1002) && (ct1.value.type==1005)) {
            ct1.setString(fe.getString());
        } else if ((fe.value.type==1009) && (ct1.value.type==1010)) {
            ct1.setObject(fe.getObject());
        } else if (fe.value.type==1009 && ct1.value.type==1003) {
            // store the object directly under the destination id
            memory.assignEntry(idDest, fe.value);
        } else if (fe.value.type==1009 && ct1.value.type==1004) {
            // Step 1. Replace the destination's value with a new expression (but keep the subscripts)
            int[] subscripts=ct1.subscripts; ct1.setValue(new IntArrayResult(false,fe.getInt(),ct1.getDimensionCount(),ct1.getSizes()));
            ct1.subscripts=subscripts;
            // Step 2. Set the object reference
            ct1.setObject(fe.getObject());
            // Step 3. Store it under the destination id
            memory.assignEntry(idDest,ct1.value);
        } else if (ct1.value.type!=fe.value.type) { // not same type
            setError(ERR_TYPEMISMATCHDATAMISMATCH, null);
        } else {
            // When the types already match, the decoded constant replaces the destination's value
            // directly under its id instead of going through VariableAccessor.assign.
            memory.assignEntry(idDest, fe.value); // assign source into destination
        }
        return code;
    }

}
