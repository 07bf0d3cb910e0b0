/*
 * Interprets statements of a tokenized BASIC-style program: assignments and SUB calls, DIM and
 * REDIM of arrays, jump-target lookup and RETURN. Every routine reads from one shared cursor of
 * static fields: currentToken holds the current token code, charPos the position in the current line, and
 * lineIndex the current program line. expect() checks and consumes a token, so the parsers call it
 * before they read the next token. Errors are recorded through setError() into errorCode.
 * Statement routines return -4 on error, -2 to continue with the next line, or a program line
 * index to jump to. returnValue carries object and RETURN results from expression evaluation back
 * to the statement that asked for them.
 */
package com.velritix.basiccore;
import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.speech.tts.TextToSpeech;
import android.view.View;
import java.util.ArrayList;

/**
 * Runs as an Android Activity that also receives sensor, location, text-to-speech start-up and
 * click callbacks; the parser state lives in static fields, so static helpers such as expect()
 * share the same cursor as the instance methods.
 */
public class Run extends Activity
implements SensorEventListener, LocationListener, TextToSpeech.OnInitListener, View.OnClickListener {

  static Context context;
  private static String sourcePath;
  // line numbers are stored scaled by this factor
  private static long fixedScale = 1000000L;
  /**
   * Set by RETURN and by expression evaluation when the result is an object; consumers reset it to
   * null once they have taken the value, so a later statement does not pick up a stale result.
   */
  static Variable returnValue = null;
  static VariableStore memory = null;
  /**
   * Indexed by lineIndex; resolveLineTarget() binary-searches it by timestamp, so the entries must
   * be in ascending timestamp order.
   */
  private static ProgramLine[] programLines = null;
  private static int lineCount = 0;
  private static int lineIndex = 0;
  private static int charPos = 0;
  /**
   * Current token code; 10001 is the end-of-input marker tested throughout, and small values such
   * as 41, 44 and 61 are the ASCII codes of ')', ',' and '='.
   */
  private static int currentToken = 0;
  /**
   * Zero means no error; setError(0, null) is used to clear a pending error.
   */
  static int errorCode = 0;
  private static BasicWebView webView = null;
  /**
   * Read by expect(): when set, an end-of-input token on a non-final line makes the statement
   * continue onto the next line.
   */
  private static boolean elseFlag = false;

  // 10001 marks the end of the input
  private void runUntil(int terminator) {

    // Skips tokens until the terminator or the end marker. A '(' recurses with ')' as terminator,
    // so for "(a,(b)),c" with terminator 44 the inner commas and parentheses are skipped and the
    // scan stops at the comma before c. Strings, numbers and variable references go through their
    // own parsers so that their operand characters are consumed and never mistaken for tokens.
    while ((currentToken != terminator)  && (currentToken != 10001)) {
      switch (currentToken) {
        case 34: {
          parseQuotedString();
          break;
        }
        case 40: { // '('
          currentToken=nextChar();
          runUntil(41);
          if (currentToken != 10001)
          currentToken = nextChar();
          break;
        }
        case 1001: {
          parseNumber();
          currentToken=nextChar();
          break;
        }
        case 1002: 
        case 1003: 
        case 1004: 
        case 1005:
        case 1006: 
        case 1007: {
          VariableAccessor ref = new VariableAccessor();
          parseVariableRef(ref, true);
          break;
        }
        case 999: {
          // Token 999 is followed by one extra position in the stream, which is skipped before the
          // next token is read.
          charPos+=1;
          // fall through
        }
        default: {
          currentToken=nextChar();
          break;
        }
      }
    }
  }
  /**
   * Consumes the current token when it matches and reads the next one. If that next token is a
   * backslash, or the end marker while elseFlag is set, and the program still has a line
   * after the current one, it calls nextLine() and keeps reading, so one statement can span
   * several lines. On a mismatch it sets ERR_SYNTAXNEEDMORE at end of input and
   * ERR_SYNTAXUNEXPECTED otherwise, and leaves the cursor where it is.
   */
  private static void expect(int expectedToken) {

    if (currentToken == expectedToken) {
      boolean bl;
      do {
        currentToken=nextChar();

        if (lineIndex < lineCount -1) {
            if (currentToken == 10001 && elseFlag) {
              bl=true;
            } else if (currentToken == 92) { // '\\'
              bl=true;
            } else {
              bl=false;               
            }      
        } else {
        	bl=false;  
        }
        if (!bl) break;
        nextLine();
      }
      while (true);
      return;
    }
    if (currentToken == 10001) {
      setError(R.string.ERR_SYNTAXNEEDMORE, null);
      return;
    }
    setError(R.string.ERR_SYNTAXUNEXPECTED, null);
  }
  /**
   * Executes an assignment or a SUB call. Token 10151 leads to storeArrayEntry() after the
   * assignment. Token 10293 also marks the value constant before storing it. A leading 10000 is
   * simply consumed. Returns the SUB's start line for a call, -2 after an assignment, and -4 on
   * error.
   */
  private int parseAssignment() {
    int constantFlag = 0;
    int handleId;
    
    if (currentToken == 10151) {
      expect(10151);
      constantFlag = 0;
      handleId = 1;
    } else if (currentToken == 10293) {
      expect(10293);
      constantFlag = 1;
      handleId = 0;
    } else {
      if (currentToken == 10000) {
        expect(10000);
      }
      constantFlag = 0;
      handleId = 0;
    }
    
    // Save positions to reparse variable
    int savedCharPos = charPos;
    // The token after the type token is the variable's name code, which is kept in suffix for
    // assignEntry. charPos and currentToken are then rewound so that parseVariableRef() reads the
    // reference again from its type token.
    int varToken = currentToken;
    
    expect(currentToken);
    int suffix = currentToken;

    charPos = savedCharPos;
    currentToken = varToken;

    VariableAccessor ref = new VariableAccessor();
    if (!parseVariableRef(ref, true)) {
      return -4;
    }
    
    // Handle SUB call
    if (ref.isNullType()) {
      // A null-typed reference is a SUB. With no formal parameters, anything left on the line is
      // an error. Otherwise the arguments are bound into a new scope, and lineIndex+1 is pushed as
      // the return address.
      ArrayRef arrayRef = (ArrayRef) ref.value;
      if (arrayRef.chars == null) { // the sub has no parameters 
        if (currentToken != 10001) {
          setError(R.string.ERR_SUBNOPARMS, null);
          return -4;
        }
    	  memory.pushScopedFrame(null, lineIndex+1, 0);
      } else {
        ExecContext frame = parseSubCall(arrayRef);
        if (frame == null) {
          return -4;
        }
        memory.pushScopedFrame(frame, lineIndex+1, 0);
      }
      // The caller jumps to the SUB's stored line number; RETURN later pops the frame pushed
      // above.
      return arrayRef.number;
    }

    // Reached only for real variables: '=' must follow, and constants are rejected before anything
    // is evaluated.
    expect(61); // '='
    if (hasError()) {
      return -4;
    }

    if (ref.isConstant()) {
      setError(R.string.ERR_CONSTANTVARIABLE, null);
      return -4;
    }

    // Parse value based on variable's data type
    switch (ref.value.type) {
      // Dispatches on the stored variable's type, not on the reference token; varToken tells
      // whole-array references (1006, 1007) apart from element references.
      case 1002: {
        ref.setString(evalString());
        break;
      }
      case 1003: {
        // A device code starts an object expression, so the numeric variable is replaced by an
        // object value.
        if (isDeviceCode(currentToken)) {
          ref.setValue(parseObjectExpr(0));
          if (ref.value != null && !hasError()) {
            memory.assignEntry(suffix, ref.value);
          }
          break;
        }   
        double numResult = parseComparison();
        // ERR_TYPEMISMATCHOBJECT, together with an object left in returnValue, means the numeric
        // expression produced an object. The error is cleared, and the object is stored in place
        // of a number.
        if (errorCode == R.string.ERR_TYPEMISMATCHOBJECT) {
          if (returnValue != null && returnValue.type == 1009) {
            setError(0, null); // clear the error
            ref.setValue(returnValue);
            memory.assignEntry(suffix, returnValue);
            returnValue = null;
          }
          break;
        }
        if (!hasError())
            ref.setDouble(numResult);
        break;
      }
      case 1004: {
        // Whole numeric array on the left: the right side is evaluated as an array. An object
        // array result cannot be stored into a sparse target.
        if (varToken == 1006) {
          VariableAccessor refRHS=new VariableAccessor(factor());
          if (hasError())
            return -4;
          if (refRHS.isObject()) {
            if (ref.sparse ) {
                setError(R.string.ERR_TYPEMISMATCHOBJECTTONUMERIC, null);
                return -4;
            }
            if (refRHS.value != null) memory.assignEntry(suffix, refRHS.value);
            break;
          }
          ref.assign(refRHS);
          if (ref.value != null) memory.assignEntry(suffix, ref.value);
          break;
        } else {
          double numResult = parseComparison();
          if (errorCode == R.string.ERR_TYPEMISMATCHOBJECT) {
            if (returnValue != null && returnValue.type == 1009) {
              setError(0, null); // clear the error
              // Preserve array subscripts before changing type
              int[] savedSubs = ref.subscripts;
              // Storing an object into an element of a numeric array turns the whole array into an
              // object array of the same dimensions and sizes. The saved subscripts are restored
              // afterwards so that setObject() writes the element named on the left side.
              ref.setValue(new IntArrayResult(
                  false, ((ObjectHandle) returnValue).kind, ref.getDimensionCount(), ref.getSizes()));
              ref.subscripts = savedSubs;
              ref.setObject(((ObjectHandle) returnValue).value);
              memory.assignEntry(suffix, ref.value);
              returnValue = null;
            }

            break;
          }
          if (!hasError())
            ref.setDouble(numResult);
          break;
        }
      }
      case 1005: {
        if (varToken == 1007) {
          ArrayValue refRHS=parseArrayExpr();
          if (refRHS != null && !hasError()) {
            ref.assign(new VariableAccessor(refRHS));
            if (ref.value != null) memory.assignEntry(suffix, ref.value);
            break;
          }
          return -4;
        }
        ref.setString(evalString());
        break;
      }
      case 1009: {
        ObjectHandle objResult = parseObjectExpr(ref.getInt());
        if (objResult != null) {
          if (ref.value.type != objResult.type) {
            setError(R.string.ERR_TYPEMISMATCHOBJECTNOMATCH, null);
            return -4;
          }
         ref.setObject(objResult.value);
        }
        break;
      }      
      case 1010: {
        if (varToken == 1006) {
            ArrayBase arrayBase = factor();
            if (arrayBase != null && !hasError()) {
              ref.assign(new VariableAccessor(arrayBase));
              memory.assignEntry(suffix, ref.value);
            } 
            break;
        }
        ObjectHandle objResult = parseObjectExpr(ref.getInt());
        if (objResult != null) {
          if (objResult.type != 1009) {
            setError(R.string.ERR_TYPEMISMATCHOBJECTNOMATCH, null);
            return -4;
          }
          ref.setObject(objResult.value);
        }
        break;
      }
      default: 
        setError(R.string.ERR_INVALIDVARIABLE, null);
        return -4;
    }
    
    if (hasError()) {
      return -4;
    }
    // Plain assignments have already written through ref. Only the 10151 and 10293 forms also call
    // storeArrayEntry(), and the 10293 form marks the value constant first.
    if (handleId==0) {
        if (constantFlag!=0)  {             
          if (ref.value != null) ref.value.constant=true;    
          memory.storeArrayEntry(suffix, ref.value); 
        }       
    } else {
        memory.storeArrayEntry(suffix, ref.value); 
    }
    return -2; // continue to next line
  }
  /**
   * Binds call arguments to the formal parameter chain, where column is the declared type and row
   * is the slot in the new scope. Arguments are read up to ')' or the end marker. Each one except
   * the last must be followed by ','. Returns the filled scope, or null after setting an error.
   */
  private ExecContext parseSubCall(ArrayRef funcRef) {
    ChainNode formalParm = funcRef.chars;
    ExecContext scope;
    
    try {
    	scope = memory.createScope();
    } catch (OutOfMemoryError e) {
      setError(R.string.ERR_OUTOFMEMORY, null);
      return null;
    }

    // Token 1026 before the arguments is optional and is consumed when present.
    if (currentToken == 1026) {
      expect(1026);
    }

    while (true) {
      // Check for end of parameters
      if (currentToken == 41 || currentToken == 10001 || hasError()) {
        break;
      }

      // More actual arguments than formal parameters: for example, calling a two-parameter SUB
      // with three arguments reaches this point with formalParm null.
      if (formalParm == null) {
        setError(R.string.ERR_SUBTOOMANYPARAMS, null);
        return null;
      }

      if (currentToken == 38) { // '&' - by reference
        expect(38);
        // By-reference form '&' type name: the variable itself is shared with the SUB. Only whole
        // variables or arrays are allowed, and one that does not yet exist is created according to
        // its type token.
        int refType = currentToken;
        expect(currentToken);
        int refName = currentToken;
        expect(currentToken);

        // array element references are not supported
        if (refType == 1004 || refType == 1005) {
          setError(R.string.ERR_SUBPARMARRAYELEMENT, null);
          return null;
        }

        Variable paramVar = memory.getEntry(refName);
        if (paramVar == null) {
          switch (refType) {
            case 1002: {
              paramVar=createValue(refName);
              break;
            }
            case 1003: {
              paramVar=getStoredNumber(refName);
              break;           
            }
            case 1006: {
                paramVar=newSymbol(refName);
                break;
            }
            case 1007: {
              paramVar=lookupToken(refName);
              break;
            }
          }
        }

        // Types must match exactly, except that an object variable may be passed where a numeric
        // parameter is declared.
        if (paramVar.type != formalParm.column && !(paramVar.type==1009 && formalParm.column == 1003)) {
          setError(R.string.ERR_SUBPARAMTYPEMISMATCH, null);
          return null;
        }

        scope.setSlot(formalParm.row, paramVar);

      } else {
        // By value
        switch (formalParm.column) {
          // By-value arguments are evaluated and wrapped in new values, so assignments inside the
          // SUB do not reach the caller's variables.
          case 1002: { // String parameter
            String strValue = evalString();
            StringValue strPtr=new StringValue(false, strValue);
            scope.setSlot(formalParm.row, strPtr);
            break;
          }
          case 1003: {

            if (isDeviceCode(currentToken)) {
              ObjectHandle objVal = parseObjectExpr(0);
              scope.setSlot(formalParm.row, objVal);
              break;
            }
            double numValue = parseComparison();
            if (errorCode == R.string.ERR_TYPEMISMATCHOBJECT) {
              if (returnValue != null && returnValue.type == 1009) {
                setError(0, null); // clear the error
                scope.setSlot(formalParm.row, returnValue);
                returnValue = null;
              }
              break;
            }
            if (!hasError()) {
              BoolHeader iref=new BoolHeader(false, numValue);
              scope.setSlot(formalParm.row, iref);
            }
            break;
          }
          case 1004: { // numeric array
            Variable arrayVariable=factor();
            if (arrayVariable != null && (arrayVariable.type == 1004 || arrayVariable.type == 1010)) {
                scope.setSlot(formalParm.row, arrayVariable);
            } else {
                setError(R.string.ERR_TYPEMISMATCH, null);
                return null;
            }
            break;
          }
          case 1005: { // string array
            ArrayValue arrayValue=parseArrayExpr();
            if (arrayValue != null) {
                scope.setSlot(formalParm.row, arrayValue);
            } else {
                return null;
            }
            break;
          }
          default: {
            setError(R.string.error_invalid_sub_param, null);
            return null;
          }
        }
      }

      // Check for comma or closing parenthesis
      if (currentToken != 41) { // not ')'
        expect(44); // ','
      }

      formalParm= formalParm.next;
    }

    // Check if we have enough parameters
    if (formalParm != null) {
      // Fewer arguments than formal parameters: for example, one argument to a two-parameter SUB
      // stops at ')' with the second formal still pending.
      setError(R.string.ERR_SUBNOTENOUGHPARAMS, null);
      return null;
    }

    expect(41); // ')'

    if (hasError()) {
      return null;
    }
    return scope;
  }
  /**
   * Skips lines until the token pair 10002 10150 closes the body. Only the first token of each
   * line is examined, and a line that starts with 10150 opens a nested body, which is skipped
   * recursively so that its closing pair does not end the outer one. Running out of lines sets
   * ERR_MISSINGENDSUB.
   */
  private void skipSubBody() {
    while (true) {
      // END SUB closes the body
      if (currentToken == 10002) {
    	    expect(10002);
        if (currentToken == 10150) {
          expect(10150);
          return;
        }
      }
      // Move to next line
      if (!nextLine()) {
        setError(R.string.ERR_MISSINGENDSUB, null);
        return;
      }
      currentToken = nextChar();
      if (currentToken == 10150) { // nested SUB
        skipSubBody();
      }
    }
  }
  /**
   * DIM accepts only numeric (1004) or string (1005) array tokens. It allocates the array, reusing
   * an existing entry where possible, and can then fill it from an array constant or from a comma
   * list.
   */
  private int parseDim() {
    expect(10009); // DIM
    int type = currentToken;
    if (type != 1005 && type != 1004) {
      setError(R.string.ERR_SYNTAX, null);
      return -4;
    }
    expect(currentToken);
    int varName = currentToken;
    expect(currentToken);

    // Parse dimensions: expr, expr, expr...
    ArrayList<Integer> dimList=new ArrayList<Integer>();
    // Each bound is an upper index, so the element count is bound+1: DIM a(10) gives 11 elements,
    // and a bound of -1 gives 0, which is rejected.
    int dim=toIntChecked(parseComparison())+1;
    if (dim <= 0) {
      setError(R.string.ERR_DIMUNDERMIN, null);
      return -4;
    }
    dimList.add(dim);
    // The product of all counts is kept in a long so that overflow shows up: a(99999,99999) gives
    // 100000*100000 = 10^10, which exceeds Integer.MAX_VALUE and is reported as out of memory.
    long dimk=(long)1*dim;
    if (dimk<0 || dimk>Integer.MAX_VALUE) {
      setError(R.string.ERR_OUTOFMEMORY, null);
      return -4;
    }
    while (currentToken == 44) { // ','
      expect(44);
      dim=toIntChecked(parseComparison())+1;
      if (dim <= 0) {
        setError(R.string.ERR_DIMUNDERMIN, null);
        return -4;
      }
      dimList.add(dim);
      dimk*=(long)dim;
      if (dimk<0 || dimk>Integer.MAX_VALUE) {
        setError(R.string.ERR_OUTOFMEMORY, null);
        return -4;
      }
    }

    // Convert to int array
    int dimCount = dimList.size();
    int[] dimensions=new int[dimCount];
    for (int i=0; i<dimCount; i++) {
      dimensions[i] = dimList.get(i);
    }

    expect(41); // ')'

    // Create array
    Variable oldVar=memory.getEntry(varName);
    // A name already bound to a SUB (type 1008) cannot be dimensioned.
    if (oldVar != null && oldVar.type==1008) {
      setError(R.string.ERR_ARRAYISSUB, null);
      return -4;
    }
    ArrayBase arr=null;
    if (type==1004) {
      if (oldVar!=null) {
        // An existing object array is re-created with its current element type, so DIM keeps it an
        // object array.
        if (oldVar.type==1010) {
          arr=getOrCreateArray2D(varName, ((IntArrayResult)oldVar).elementType, dimCount, dimensions);
        } else {
          arr=getOrCreateArray(varName, dimCount, dimensions);
        }
      } else {
        arr=getOrCreateArray(varName, dimCount, dimensions);
      }
    } else {
      // An existing string array is reallocated in place with the new dimensions; otherwise a new
      // one is created and stored under the name.
      ArrayValue strarr=(ArrayValue)memory.getEntry(varName);
      if (strarr!=null) {
        if (strarr.type==1008) {
          setError(R.string.ERR_ARRAYISSUB, null);
        } else {  
          strarr.allocate(dimCount, dimensions);
          arr=strarr;
        }
      } else {
        strarr=new ArrayValue(false, dimCount, dimensions);
        memory.assignEntry(varName, strarr);
        arr=strarr;
      }
    }
    if (arr == null) {
      setError(R.string.ERR_OUTOFMEMORY,null);
      return -4;
    }

    if (currentToken==61) { // '='
     expect(61);
     // '[' or '{' starts an array constant
     if (currentToken==91 || currentToken==123) {
        // An array constant must have a matching element type and the same shape as the declared
        // array, and it then replaces the stored variable entirely.
        ArrayBase initialization=parseArrayConstant();
        if (hasError()) {
            return -4;
        }       
        switch (arr.type) {
            case 1004: { 
              if (initialization.type != 1004 && initialization.type != 1010) {
                setError(R.string.ERR_EXPECTINGFLTOBJARRAYCONST, null);
                return -4;
              }
              if (arr.sameShape(initialization)) {
                memory.assignEntry(varName, initialization);
              } else {
                setError(R.string.ERR_ARRAYDIMSNOTEQUALINIT, null);
                return -4;
              }
              break;
            }
            case 1005: {
              if (initialization.type != 1005) {
                setError(R.string.ERR_EXPECTINGSTRINGARRAYCONST, null);
                return -4;
              }
              if (arr.sameShape(initialization)) {
                memory.assignEntry(varName, initialization);
              } else {
                setError(R.string.ERR_ARRAYDIMSNOTEQUALINIT, null);
                return -4;
              }
              break;
            }
            case 1010: {
              if (initialization.type != 1010) {
                setError(R.string.ERR_EXPECTINGOBJARRAYCONST, null);
                return -4;
              }
              if (arr.sameShape(initialization)) {
                memory.assignEntry(varName, initialization);
              } else {
                setError(R.string.ERR_ARRAYDIMSNOTEQUALINIT, null);
                return -4;
              }
              break;
            }
        }      
     } else {
        // comma separated list of initial values
        int varcount = arr.size();

        // For numeric arrays, the first value is parsed once only as a probe, and the cursor is
        // restored afterwards. If the probe yields an object, the array is re-created as an object
        // array of that kind before the real fill.
        if (arr.type == 1004) {
          // parse the first value ahead to see whether it yields an object
          int savedLinenum = lineIndex;
          int savedCharPos = charPos;
          int savedCpos = currentToken;
          parseComparison();
          lineIndex = savedLinenum;
          charPos = savedCharPos;
          currentToken = savedCpos;
          if (hasError()) {
            if (errorCode != R.string.ERR_TYPEMISMATCHOBJECT) {
              return -4;
            }
            if (returnValue != null) {
              setError(0, null); // clear the error
              arr=getOrCreateArray2D(varName, ((ObjectHandle) returnValue).kind, dimCount, dimensions);
            }
          } 
        }
        int idx;
        switch (arr.type) {
          case 1004: {
            BinaryOp narray = (BinaryOp)arr; 
            idx=1;
            double val=parseComparison();
            narray.data[0]=val;
            // Values fill storage slots from 0 upward and stop once all varcount slots are used.
            // With fewer values, the remaining elements keep whatever allocation gave them.
            while (currentToken == 44 && idx < varcount) {
              expect(44);
              if (hasError()) {
                return -4;
              }
              narray = (BinaryOp)arr; 
              val=parseComparison();
              narray.data[idx]=val;
              idx++;                                    
            }
            break;
          }
          case 1005: {                        
            ArrayValue narray = (ArrayValue)arr; 
            idx=1;
            String val=evalString();
            narray.data[0]=val;
            while (currentToken == 44 && idx < varcount) {
              expect(44); // ','
              if (hasError()) {
                return -4;
              }
              narray = (ArrayValue)arr; 
              val=evalString();
              narray.data[idx]=val;
              idx++;                                    
            } 
            break;
          }
          case 1010: {               
            ObjectHandle objRow;
            IntArrayResult aobjArr;
            objRow = parseObjectExpr(((IntArrayResult)arr).elementType);
            // An object expression that yields null does not advance idx, so the next value goes
            // into the same slot.
            if (objRow != null) {
              aobjArr = (IntArrayResult) arr;
              idx=1;
              aobjArr.data[0] = objRow.value;
            } else {
              idx=0;
            }
            while (currentToken == 44 && idx < varcount) {
              expect(44);
              if (hasError()) {
                return -4;
              }
              objRow = parseObjectExpr(((IntArrayResult)arr).elementType);
              if (objRow != null) {
                aobjArr = (IntArrayResult) arr;
                aobjArr.data[idx] = objRow.value;
                idx++;
              }
            }
            break;
          }
        }                          
        // A comma after the last slot means there are more values: DIM a(2)=1,2,3,4 fills three
        // slots and stops at the fourth comma.
        if (currentToken==44) { // more values than elements
          setError(R.string.ERR_TOOMANYINITS, null);
          return -4;
        }
      }
    }
    // Requests a garbage collection after a possibly large array allocation.
    System.gc();
    return -2; // continue to next line
  }

  /**
   * REDIM also accepts object arrays (1010). The named array must already exist and must not be a
   * SUB, and assignArray() resizes it to the new dimensions.
   */
  private int parseReDim() {
      expect(10173); // REDIM token
      if (currentToken != 1005 && currentToken != 1004 && currentToken != 1010) {
        setError(R.string.ERR_SYNTAX, null);
        return -4;
      }
      expect(currentToken);
      int varName = currentToken;
      expect(currentToken);
      
      // Parse dimensions: expr, expr, expr...
      ArrayList<Integer> dimList=new ArrayList<Integer>();
      // Counts are bound+1 as in DIM, and the product is checked against Integer.MAX_VALUE the
      // same way.
      int dim=toIntChecked(parseComparison())+1;
      dimList.add(dim);
      long dimk=(long)1*dim;
      if (dimk<0 || dimk>Integer.MAX_VALUE) {
        setError(R.string.ERR_OUTOFMEMORY, null);
        return -4;
      }
      while (currentToken == 44) { // ','
        expect(44);
        dim=toIntChecked(parseComparison())+1;
        dimList.add(dim);
        dimk*=(long)dim;
        if (dimk<0 || dimk>Integer.MAX_VALUE) {
          setError(R.string.ERR_OUTOFMEMORY, null);
          return -4;
        }
      }
      
      // Convert to int array
      int dimCount = dimList.size();
      int[] dimensions=new int[dimCount];
      for (int i=0; i<dimCount; i++) {
        dimensions[i] = dimList.get(i);
      }
      
      expect(41); // ')'     
      // Find existing array
      Variable oldVar=memory.getEntry(varName);
      if (oldVar == null) {
        setError(R.string.ERR_ARRAYNOTEXIST, null);
        return -4;
      }
      if (oldVar.type==1008) {
        setError(R.string.ERR_ARRAYISSUB, null);
        return -4;
      }
      VariableAccessor ref=new VariableAccessor(oldVar);
      // A false result from assignArray() is reported here as ERR_ARRAYISSUB.
      boolean result = ref.assignArray(dimCount, dimensions);
      if (!result) { 
        setError(R.string.ERR_ARRAYISSUB, null);
        return -4;
      } else {
        System.gc();
      } 
        
      return -2; // continue to next line
    }

  /**
   * Returns the program line index for a jump target, -1 when a literal line number has no line,
   * or -4 on error. A literal is matched against the stored line timestamps, while a numeric
   * variable or array element supplies the index directly.
   */
  private int resolveLineTarget() {
    int lineIdx;
    switch (currentToken) {
      case 1001: { // NUMBER
        // Literal line numbers are scaled to match the stored timestamps: for example, 20 becomes
        // 20,000,000.
        long targetTs=toLongChecked(parseNumber()) * fixedScale;
        // binary search over the sorted program lines
        int lt=0;
        int ht=lineCount - 1;
        do {
          if (ht <= lt + 1) {
            if (programLines[lt].timestamp == targetTs) {
              lineIdx=lt;
              break;
            }
            if (programLines[ht].timestamp == targetTs) {
              lineIdx=ht;
              break;
            }
            lineIdx=-1;
            break;
          }
          int middle = (ht + lt)/2;
          if (programLines[middle].timestamp == targetTs) {
            lineIdx=middle;
            break;
          }
          if (programLines[middle].timestamp > targetTs) {
            ht=middle;
            continue;
          }
          lt=middle;
        }
        while (true);
        expect(1001);
        break;
      }
      case 1003: { // index from a numvar
        // The variable's name code is the character right after the type token, read directly from
        // the line.
        char varname = charAtSafe(charPos++);
        Variable targetVar=memory.getEntry(varname);
        if (targetVar == null) {
          setError(R.string.ERR_NOSUCHLINELABEL, memory.describeVariableAt(varname, lineIndex));
          return -4;
        } else {
          if (targetVar.type != 1003) {
        	setError(R.string.ERR_TYPEMISMATCH, null);
            return -4;
          }

          expect(currentToken);
          BoolHeader iref=(BoolHeader)targetVar;
          double indexValue=iref.value;
          // The variable's value is used as a line index, not as a line number, so no scaling or
          // search takes place.
          lineIdx=toIntChecked(indexValue);
        }

        break;
      }
      case 1004: { //line index from a numarray
        char varname2 = charAtSafe(charPos++);
        VariableAccessor uref=new VariableAccessor(memory.getEntry(varname2));
        if (uref.value == null) {
          setError(R.string.ERR_NOSUCHLINELABEL, memory.describeVariableAt(varname2, lineIndex));
          return -4;
        }
        if (uref.value.type != 1004) {
     	    setError(R.string.ERR_TYPEMISMATCH, null);
          return -4;
        }

        expect(currentToken);
        if (!parseArrayIndices(uref)) {
          return -4;
        }
        // The element selected by the parsed subscripts supplies the line index.
        lineIdx=toIntChecked(uref.getDouble());
        break;
      }
      default: {
    	setError(R.string.ERR_TYPEMISMATCH, null) ;
        return -4;
      }
    }
    return lineIdx;
  }

  /**
   * RETURN reads an optional value whose form is set by the top call frame's return type (0 when
   * no frame exists). It then pops the frame and returns the saved line to continue at.
   */
  private int parseReturn() {

    expect(10013); // RETURN
   
    // Check if there's a return value
    if (currentToken != 10001) {
      // Parse return value based on the return type of the current frame
      switch (memory.frames.empty() ? 0 : ((Frame) memory.frames.peek()).line) {
        // A frame with no return type ignores anything after RETURN by moving the cursor to the
        // end marker.
        case 0: {
        	currentToken = 10001;
          returnValue= null;
          break;
        }
        case 1002: {
          String ret=evalString();
          returnValue=new StringValue(false, ret);
          break;
        }
        case 1003: {
          double nret=parseComparison();
          // An object result from a numeric expression clears the error and leaves returnValue as
          // evaluation set it, so the object becomes the result.
          if (errorCode == R.string.ERR_TYPEMISMATCHOBJECT) {
            setError(0, null); // clear the error
            break;
          }
          BoolHeader retnum=new BoolHeader(false, nret);
          returnValue=retnum;
          break;
        }
        case 1006: {
          ArrayBase array=factor();
          returnValue=array;
          break;
        }      
        case 1007: {
          ArrayValue refA=parseArrayExpr();
          returnValue=refA;
          break;
        }
        case 1009: {
            ObjectHandle objA=parseObjectExpr(0);
            returnValue=objA;
            break;
        }
        default: {
          setError(R.string.ERR_INVALIDRETURNTYPE, null);
          memory.popFrame();
          return -4;  // Error
        }
      }
    }

    // Pop the frame and restore return address
    int returnAddress=memory.popFrame();
    // popFrame() returns -4 when no frame exists, which is reported as RETURN without GOSUB.
    if (returnAddress == -4) {
      setError(R.string.ERR_RETURNNOGOSUB, null);
      returnAddress = -4;
    } else if (returnAddress >= lineCount) {
      returnAddress = -4;
    }

    return returnAddress;
  }

}
