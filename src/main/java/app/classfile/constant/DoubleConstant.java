/*
 * Holds an immutable double value, and visiting it calls visitDoubleConstant.
 */
package app.classfile.constant;

import app.classfile.Clazz;
import app.classfile.constant.visitor.ConstantVisitor;

/**
 * A double constant.
 */
public class DoubleConstant extends Constant {

    private final double value;

    public DoubleConstant(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    @Override
    public int getTag() {
        // Tag 6 makes ProgramClass.addConstant reserve two slots, leaving the second one null.
        return 6;
    }

    @Override
    public void accept(Clazz clazz, ConstantVisitor visitor) {
        visitor.visitDoubleConstant(clazz, this);
    }
}
