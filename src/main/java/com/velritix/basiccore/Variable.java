/*
 * Base type for interpreter values, holding a numeric type code and a constant flag. create builds
 * a default, non-constant value for the codes it knows. copy delegates to
 * VariableAccessor.duplicate. The base encodeText and decodeText return their input unchanged, and
 * reset does nothing.
 */
package com.velritix.basiccore;

public class Variable
{
    int type;
    boolean constant;

    Variable(int i, boolean flag)
    {
        type = i;
        constant = flag;
    }

    public static Variable create(int i)
    {
        Variable value = null;

        switch(i)
        {
        // Any other code, including 1008, makes create return null.
        default:
            break;
    
        case 1003:
            value = new BoolHeader(false, 0.0);
            break;

        case 1004:
            value = new BinaryOp(false, false);
            break;

        case 1005:
            value = new ArrayValue(false, false);
            break;

        case 1002:
            value = new StringValue(false, "");
            break;

        case 1009:
            value = new ObjectHandle(0);
            break; 
            
        case 1010:
            value = new IntArrayResult(false, 0);
            break;             
        
    }
        return value;
    }

    public String encodeText(String s)
    {
        return s;
    }

    public void reset()
    {}

    public Variable copy()
    {
        // A temporary accessor is wrapped around this value so that scalars and arrays share one
        // copy path. It returns null for unknown types.
        return (new VariableAccessor(this)).duplicate();
    }

    public String decodeText(String s)
    {
        return s;
    }
}
