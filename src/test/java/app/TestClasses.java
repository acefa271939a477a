/*
 * Builds minimal program classes and methods for tests, turns int lists into byte arrays, and
 * reads back a method's code after editing.
 */
package app;

import app.classfile.Clazz;
import app.classfile.ProgramClass;
import app.classfile.ProgramMethod;
import app.classfile.attribute.CodeAttribute;
import app.classfile.constant.ClassConstant;
import app.classfile.constant.Constant;
import app.classfile.constant.Utf8Constant;

import java.util.Arrays;

/**
 * Builds small program classes for the tests.
 */
public class TestClasses {

    public static ProgramClass programClass(String name) {
        return programClass(name, null);
    }

    public static ProgramClass programClass(String name, Clazz superClass, Clazz... interfaces) {
        // The pool keeps index 0 empty, the name at 1 and a class constant for it at 2, the index
        // passed next.
        return new ProgramClass(0x1, new Constant[] {null, new Utf8Constant(name), new ClassConstant(1)}, 2, superClass, interfaces);
    }

    public static ProgramMethod addMethod(ProgramClass clazz, int accessFlags, String name, String descriptor, byte... code) {
        var method = new ProgramMethod(accessFlags,
            clazz.addConstant(new Utf8Constant(name)),
            clazz.addConstant(new Utf8Constant(descriptor)),
            new CodeAttribute(10, 10, code));
        clazz.methods.add(method);
        return method;
    }

    public static byte[] bytes(int... values) {
        var bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low eight bits, so opcodes above 127 can be written as plain
            // ints, 200 becoming -56.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    public static byte[] code(ProgramMethod method) {
        var code = (CodeAttribute) method.attributes[0];
        // Copies only the first codeLength bytes into a new array, which later edits to the
        // attribute leave unchanged.
        return Arrays.copyOf(code.code, code.codeLength);
    }
}
