/*
 * Holds an immutable int value, and visiting it calls visitIntegerConstant.
 */
package app.classfile.constant;

import app.classfile.Clazz;
import app.classfile.constant.visitor.ConstantVisitor;

/**
 * An int constant.
 */
public class IntegerConstant extends Constant {

    private final int value;

    public IntegerConstant(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int getTag() {
        // Tag 3 is a single-slot tag, unlike long and double.
        return 3;
    }

    @Override
    public void accept(Clazz clazz, ConstantVisitor visitor) {
        visitor.visitIntegerConstant(clazz, this);
    }
}
