/*
 * Holds an immutable float value, and visiting it calls visitFloatConstant.
 */
package app.classfile.constant;

import app.classfile.Clazz;
import app.classfile.constant.visitor.ConstantVisitor;

/**
 * A float constant.
 */
public class FloatConstant extends Constant {

    private final float value;

    public FloatConstant(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    @Override
    public int getTag() {
        // Tag 4 is a single-slot tag, unlike long and double.
        return 4;
    }

    @Override
    public void accept(Clazz clazz, ConstantVisitor visitor) {
        visitor.visitFloatConstant(clazz, this);
    }
}
