/*
 * Refers to a method type through the pool index of its descriptor string, and visiting it calls
 * visitMethodTypeConstant.
 */
package app.classfile.constant;

import app.classfile.Clazz;
import app.classfile.constant.visitor.ConstantVisitor;

/**
 * A method type, by the index of its descriptor.
 */
public class MethodTypeConstant extends Constant {

    public int descriptorIndex;

    public MethodTypeConstant(int descriptorIndex) {
        this.descriptorIndex = descriptorIndex;
    }

    @Override
    public int getTag() {
        // Tag 16 is the JVM's method type tag, and it takes one slot.
        return 16;
    }

    @Override
    public void accept(Clazz clazz, ConstantVisitor visitor) {
        visitor.visitMethodTypeConstant(clazz, this);
    }
}
