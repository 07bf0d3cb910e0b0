/*
 * One loop-stack entry from ExecContext.pushLoop, holding the loop's start and end positions.
 */
package com.velritix.basiccore;

final class LoopFrame {
   final ExecContext owner;
   int startPos;
   int endPos;

   LoopFrame(ExecContext execContext) {
      this.owner = execContext;
   }

}
