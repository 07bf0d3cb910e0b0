/*
 * One call-stack entry filled by ExecContext.pushCall with the procedure, the return line and two
 * saved numbers.
 */
package com.velritix.basiccore;

final class CallFrame {
   final ExecContext owner;
   VariableAccessor proc;
   int line;
   double argument1;
   double argument2;

   CallFrame(ExecContext execContext) {
      this.owner = execContext;
   }

}
