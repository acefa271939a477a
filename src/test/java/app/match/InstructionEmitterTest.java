package app.match;

import app.classfile.constant.IntegerConstant;
import app.classfile.constant.PrimitiveArrayConstant;
import org.junit.jupiter.api.Test;

import java.util.HexFormat;

import static app.TestClasses.*;
import static org.junit.jupiter.api.Assertions.*;

class InstructionEmitterTest {

   @Test
   void expandsPrimitiveArrayConstantsAndShrinksThePool() {
      var hex = HexFormat.of();
      var clazz = programClass("T");
      clazz.addConstant(new PrimitiveArrayConstant(new int[] {1, 2, 300}));
      clazz.addConstant(new PrimitiveArrayConstant(new boolean[] {true, false}));
      var big = new IntegerConstant(100000);
      clazz.addConstant(big);
      // ldc #3; areturn, and ldc #4; ldc #5; pop; areturn
      var ints = addMethod(clazz, 8, "a", "()[I", hex.parseHex("1203b0"));
      var bools = addMethod(clazz, 8, "b", "()[Z", hex.parseHex("1204120557b0"));

      clazz.accept(new InstructionEmitter());

      // iconst_3, newarray int, then dup, index, value, iastore per element, 300 by sipush
      assertEquals("06bc0a5903044f5904054f590511012c4fb0", hex.formatHex(code(ints)));
      // the int constant moved from #5 to #3
      assertEquals("05bc045903045459040354120357b0", hex.formatHex(code(bools)));
      assertSame(big, clazz.constantPool[3]);
      // T, its class, the int, the methods' names and descriptors: no tag 21 left
      assertEquals(8, clazz.constantPool.length);
      assertEquals("T", clazz.getName());
      assertEquals("()[Z", bools.getDescriptor(clazz));
   }
}
