/*
 * Assembles a program class in memory, with a three-slot starting pool, one primitive-array
 * constant and two static methods whose bytecode is given as raw byte values. addMethod adds each
 * method's name and descriptor to the pool and wraps the bytes in a code attribute. print decodes
 * that attribute back into offsets and instructions, so main can show table() before and after an
 * InstructionEmitter visits the class, and same(int) before and after a CodeShrinker visits each
 * method's attributes.
 */
import app.classfile.ProgramClass;
import app.classfile.ProgramMethod;
import app.classfile.attribute.CodeAttribute;
import app.classfile.attribute.visitor.AllAttributeVisitor;
import app.classfile.constant.ClassConstant;
import app.classfile.constant.Constant;
import app.classfile.constant.PrimitiveArrayConstant;
import app.classfile.constant.Utf8Constant;
import app.match.InstructionEmitter;
import app.stack.fixer.CodeShrinker;

/**
 * Builds a class in memory, expands its primitive array constant and shrinks a dead computation.
 */
public class Example {

    public static void main(String[] args) {
        // Slot 0 stays null as the pool requires, and slot 2 names slot 1, so thisClass 2 resolves
        // to "demo/Tables"; with no super class or interfaces, no subclass list is touched.
        var clazz = new ProgramClass(0x1, new Constant[] {null, new Utf8Constant("demo/Tables"), new ClassConstant(1)}, 2, null);
        // The pool holds three slots, so the array lands at index 3, which is the one-byte operand
        // that table's ldc uses.
        int array = clazz.addConstant(new PrimitiveArrayConstant(new int[] {1, 2, 300}));
        // static int[] table(): ldc <int[] {1, 2, 300}>, areturn
        var table = addMethod(clazz, "table", "()[I", 0x12, array, 0xb0);
        // static int same(int): iload_0, iconst_2, imul, istore_1, iload_0, ireturn
        var same = addMethod(clazz, "same", "(I)I", 0x1a, 0x05, 0x68, 0x3c, 0x1a, 0xac);

        print("table() as built", clazz, table);
        clazz.accept(new InstructionEmitter());
        print("table() after InstructionEmitter", clazz, table);
        print("same(int) as built", clazz, same);
        clazz.methodsAccept(new AllAttributeVisitor(new CodeShrinker(null, null)));
        print("same(int) after CodeShrinker", clazz, same);
    }

    private static ProgramMethod addMethod(ProgramClass clazz, String name, String descriptor, int... code) {
        var bytes = new byte[code.length];
        for (int i = 0; i < code.length; i++) {
            // The cast keeps only the low eight bits, so a value above 0x7f such as 0xb0 becomes a
            // negative byte with the same bit pattern.
            bytes[i] = (byte) code[i];
        }
        // Arguments run left to right, so the name gets the lower pool index; for table that is 4
        // and the descriptor is 5.
        var method = new ProgramMethod(0x8, clazz.addConstant(new Utf8Constant(name)),
            clazz.addConstant(new Utf8Constant(descriptor)), new CodeAttribute(4, 2, bytes));
        clazz.methods.add(method);
        return method;
    }

    private static void print(String title, ProgramClass clazz, ProgramMethod method) {
        System.out.println(title + ":");
        ((CodeAttribute) method.attributes[0]).instructionsAccept(clazz, method,
            (c, m, code, offset, instruction) -> System.out.println("  " + offset + ": " + instruction));
    }
}
