/*
 * Tests pattern matching over bytecode and the instruction codec. The match helper adds the code
 * as a new method, feeds each instruction to the matcher in order and records the offset wherever
 * isMatching becomes true, so each recorded offset is the last instruction of a match. The second
 * test decodes mixed instructions, including wide forms and padded switches, writes them back byte
 * for byte and checks that resolve picks the short or long encoding from the operand.
 */
package app.match;

import app.classfile.ProgramClass;
import app.classfile.attribute.CodeAttribute;
import app.classfile.constant.Constant;
import app.classfile.constant.StringConstant;
import app.classfile.constant.Utf8Constant;
import app.classfile.instruction.*;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static app.TestClasses.addMethod;
import static app.TestClasses.bytes;
import static app.TestClasses.programClass;
import static org.junit.jupiter.api.Assertions.*;

class PatternMatcherTest {

   /**
    * Variable index in the pattern that the matcher binds to the real index; lookup(X) reads the
    * bound value back.
    */
   private static final int X = 1 << 30;

   /** The offsets of the last instruction of each match. */
   private static List<Integer> match(PatternMatcher matcher, ProgramClass clazz, int... code) {
      // Every call adds another method m to the same class; only this method's code is scanned.
      var method = addMethod(clazz, 0, "m", "()V", bytes(code));
      var found = new ArrayList<Integer>();
      ((CodeAttribute) method.attributes[0]).instructionsAccept(clazz, method, (c, m, a, offset, instruction) -> {
         instruction.accept(c, m, a, offset, matcher);
         if (matcher.isMatching()) {
            found.add(offset);
         }
      });
      return found;
   }

   @Test
   void matchesPatternsAndReadsBindingsBack() {
      var clazz = programClass("p/C");
      var string = clazz.addConstant(new StringConstant(clazz.addConstant(new Utf8Constant("hi"))));
      // iload X, bipush 100, ldc "hi"
      var matcher = new PatternMatcher(new Constant[] {new StringConstant(1), new Utf8Constant("hi")},
         new Instruction[] {new VariableInstruction((byte) 21, X), new SimpleInstruction((byte) 16, 100), new ConstantInstruction((byte) 18, 0)});

      // nop, iload 5, bipush 100, ldc #string
      assertEquals(List.of(5), match(matcher, clazz, 0, 21, 5, 16, 100, 18, string));
      // Bound from iload 5 in the code.
      assertEquals(5, matcher.lookup(X));
      // resolve(0) maps pattern constant 0, a string of the pattern's own Utf8 "hi", to the
      // class's pool index of the matched string.
      assertEquals(string, matcher.resolve(0));
      // Offsets of the matched iload, bipush and ldc, after the nop at 0.
      assertEquals(List.of(1, 3, 5), List.of(matcher.getIndex(0), matcher.getIndex(1), matcher.getIndex(2)));

      // the canonical iload and ldc match iload_2 and ldc_w
      assertEquals(List.of(3), match(matcher, clazz, 28, 16, 100, 19, 0, string));
      // iload_2 carries its index in the opcode, and the binding reads it as 2.
      assertEquals(2, matcher.lookup(X));

      // iconst_1, iconst_2, iconst_3 in iconst_1, iconst_2, iconst_1, iconst_2, iconst_3
      var sequence = new PatternMatcher(new Constant[0],
         new Instruction[] {new SimpleInstruction((byte) 4), new SimpleInstruction((byte) 5), new SimpleInstruction((byte) 6)});
      // The third instruction at offset 2 is iconst_1, not iconst_3, so matching restarts there
      // and the match ends at 4 with its first instruction at 2.
      assertEquals(List.of(4), match(sequence, clazz, 4, 5, 4, 5, 6));
      assertEquals(2, sequence.getIndex(0));
   }

   @Test
   void decodesEmitsAndResolvesInstructions() {
      var code = bytes(
         196, 21, 0, 5,                           // wide iload 5
         196, 132, 0, 3, 1, 0,                    // wide iinc 3, 256
         170, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 22, 0, 0, 0, 24, // tableswitch at 10, 1 pad byte
         171, 0, 0, 0, 0, 0, 0, 20, 0, 0, 0, 1, 0, 0, 0, 7, 0, 0, 0, 22,        // lookupswitch at 32, 3 pad bytes
         19, 0, 5);                               // ldc_w #5
      var decoded = new ArrayList<Instruction>();
      var emitted = new byte[code.length];
      // The loop advances by the size at the current offset, since switch padding depends on it;
      // emitting at the same offsets must rebuild the input.
      for (int offset = 0; offset < code.length; offset += decoded.get(decoded.size() - 1).computeSize(offset)) {
         decoded.add(Instruction.create(code, offset));
         decoded.get(decoded.size() - 1).emit(emitted, offset);
      }
      // The wide prefix does not appear in the text; the index shows its width.
      assertEquals("[iload 5, iinc 3, 256, tableswitch 0..1 default +20, lookupswitch [7] default +20, ldc_w #5]",
         decoded.toString());
      assertArrayEquals(code, emitted);

      // resolve picks the one-byte form because index 2 has its own opcode.
      var load = new VariableInstruction((byte) 21, 2).resolve();
      assertEquals("iload_2", load.toString());
      assertEquals(1, load.computeSize(0));
      // Pool index 300 does not fit ldc's one-byte operand, so the three-byte ldc_w is chosen.
      var ldc = new ConstantInstruction((byte) 18, 300).resolve();
      assertEquals("ldc_w #300", ldc.toString());
      assertEquals(3, ldc.computeSize(0));
   }
}
