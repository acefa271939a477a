package app.stack.fixer;

import app.TestClasses;
import app.classfile.ProgramClass;
import app.classfile.ProgramMethod;
import app.classfile.attribute.visitor.AllAttributeVisitor;
import app.classfile.constant.NameAndTypeConstant;
import app.classfile.constant.RefConstant;
import app.classfile.instruction.visitor.InstructionVisitor;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static app.TestClasses.bytes;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class CodeShrinkerTest {

    // Shrinks a static (II)I method with the given code.
    private static byte[] shrink(int... code) {
        ProgramClass clazz = TestClasses.programClass("A");
        ProgramMethod method = TestClasses.addMethod(clazz, 0x8, "f", "(II)I", bytes(code));
        clazz.methodsAccept(new AllAttributeVisitor(new CodeShrinker(null, null)));
        return TestClasses.code(method);
    }

    private static int methodRef(ProgramClass clazz, ProgramMethod method) {
        RefConstant ref = new RefConstant(10, 2, clazz.addConstant(new NameAndTypeConstant(method.nameIndex, method.descriptorIndex)));
        ref.referencedClass = clazz;
        ref.referencedMember = method;
        return clazz.addConstant(ref);
    }

    @Test
    void removesWhatNothingNeeds() {
        // iload_0 iconst_2 imul istore_1 iload_0 ireturn -> iload_0 ireturn
        assertArrayEquals(bytes(26, 172), shrink(26, 5, 104, 60, 26, 172));
        // iload_0 iconst_1 iadd dup istore_1 istore_2 iload_2 ireturn: the dead store and the dup go
        assertArrayEquals(bytes(26, 4, 96, 61, 28, 172), shrink(26, 4, 96, 89, 60, 61, 28, 172));
    }

    @Test
    void keepsCallsAndReportsUnusedReceivers() {
        ProgramClass clazz = TestClasses.programClass("A");
        // m: iconst_1 ireturn, never reads this; n: aload_0 athrow
        int m = methodRef(clazz, TestClasses.addMethod(clazz, 0, "m", "()I", bytes(4, 172)));
        int n = methodRef(clazz, TestClasses.addMethod(clazz, 0, "n", "()I", bytes(42, 191)));
        // aload_0 invokevirtual m istore_1 aload_0 invokevirtual n ireturn
        ProgramMethod caller = TestClasses.addMethod(clazz, 0, "f", "()I", bytes(42, 182, 0, m, 60, 42, 182, 0, n, 172));
        List<Integer> unusedReceivers = new ArrayList<>();
        InstructionVisitor receivers = (c, method, code, offset, instruction) -> unusedReceivers.add(offset);
        clazz.methodsAccept(new AllAttributeVisitor(new CodeShrinker(receivers, null)));
        // The unused result of m is popped.
        assertArrayEquals(bytes(42, 182, 0, m, 87, 42, 182, 0, n, 172), TestClasses.code(caller));
        assertEquals(List.of(1), unusedReceivers);
    }

    @Test
    void dup2KeepsOnlyTheCopiedEntry() {
        // iload_0 iload_1 dup2 istore_3 pop istore_2 pop iload_2 iload_3 iadd ireturn
        assertArrayEquals(bytes(27, 89, 62, 61, 28, 29, 96, 172),
            shrink(26, 27, 92, 62, 87, 61, 87, 28, 29, 96, 172));
    }
}
