/*
 * Holds an immutable long value, and visiting it calls visitLongConstant.
 */
package app.classfile.constant;

import app.classfile.Clazz;
import app.classfile.constant.visitor.ConstantVisitor;

/**
 * A long constant.
 */
public class LongConstant extends Constant {

    private final long value;

    public LongConstant(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    @Override
    public int getTag() {
        // Tag 5 makes ProgramClass.addConstant reserve two slots, leaving the second one null.
        return 5;
    }

    @Override
    public void accept(Clazz clazz, ConstantVisitor visitor) {
        visitor.visitLongConstant(clazz, this);
    }
}
