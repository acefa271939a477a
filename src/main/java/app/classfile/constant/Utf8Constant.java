/*
 * Stores pool text as an immutable Java String, which class names, member names and descriptors
 * resolve to, and visiting it calls visitUtf8Constant.
 */
package app.classfile.constant;

import app.classfile.Clazz;
import app.classfile.constant.visitor.ConstantVisitor;

/**
 * A string of the constant pool, stored as Java text.
 */
public class Utf8Constant extends Constant {

    private final String string;

    public Utf8Constant(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    @Override
    public int getTag() {
        // Tag 1 is the JVM's UTF-8 tag, and it takes one slot.
        return 1;
    }

    @Override
    public void accept(Clazz clazz, ConstantVisitor visitor) {
        visitor.visitUtf8Constant(clazz, this);
    }
}
