/*
 * Holds an interpreter's variable slots plus a CallFrame stack and a LoopFrame stack. Slots are
 * numbered from 1000, and a context built from a base shares that base's slot array but gets its
 * own empty stacks.
 */
package com.velritix.basiccore;

import java.util.Stack;

public final class ExecContext
{
    /**
     * Accepted slot numbers run from 1000 to slotCount + 999: with 10 slots, 1000 maps to slots[0]
     * and 1009 to slots[9]; other numbers read as null and writes to them are dropped.
     */
    private int slotCount;
    private Variable[] slots = null;
    CallFrame currentFrame;
    VariableAccessor currentProc;
    Stack callStack;
    Stack loopStack;


    ExecContext( ExecContext base, int maxSlots )
    {
        slotCount = maxSlots;
        try {
            if (base == null)
                slots = new Variable[slotCount];
            else
                slots = base.slots;   // copy reference only

            callStack  = new Stack();
            loopStack  = new Stack();
        } catch(OutOfMemoryError e) {
            // On out-of-memory the error command is issued and the stacks may stay null.
            Run.executeCommand(R.string.ERR_OUTOFMEMORY);
        }
    }


    public final Variable getSlot(int nParIndex)
    {
        Variable pRet = null;
        if (slots != null && nParIndex >= 1000 && nParIndex < slotCount+1000)
        {
            try {
                pRet = slots[nParIndex - 1000];
            } catch (Exception e) {
                pRet = null;
            }
        }
        return pRet;
    }


    /**
     * Afterward getSlot returns null, setSlot does nothing and the push methods return false,
     * while popCall and the emptiness checks must not be called.
     */
    public final void clear()
    {
        slots  = null;

        callStack  = null;
        loopStack  = null;
    }

    public final void setSlot(int nParIndex, Variable pVar)
    {
        if (nParIndex >= 1000 && nParIndex < slotCount+1000)
        {
            try {
                if (slots != null)
                    slots[nParIndex - 1000] = pVar;
            } catch (Exception e) {
            }
        }
    }


    public final boolean pushLoop(int nPosOfFor, int nPosOfNext)
    {
        boolean bRet = false;

        try {
            LoopFrame pLoop = new LoopFrame(this);
            pLoop.startPos = nPosOfFor;
            pLoop.endPos   = nPosOfNext;
            loopStack.push(pLoop);
            bRet = true;
        } catch (Exception e) {
        }
        return bRet;
    }

    public final boolean pushCall( VariableAccessor pProc, int nReturnPosition, double dReturnDataPosition, double dBackupIterator )
    {
        boolean bRet = false;

        try {
            CallFrame pCall = new CallFrame(this);
            pCall.proc = pProc;
            pCall.line = nReturnPosition;
            pCall.argument1 = dReturnDataPosition;
            pCall.argument2 = dBackupIterator;
            callStack.push(pCall);
            bRet = true;
        } catch (Exception e) {
        }
        return bRet;
    }

    /**
     * Stack.pop throws on an empty stack, so check isCallStackEmpty first.
     */
    public final void popCall() {
        callStack.pop();
    }

    public final boolean isCallStackEmpty() {
        return callStack.size() <= 0;
    }

    public final boolean isLoopStackEmpty() {
        return loopStack.size() <= 0;
    }
}
