/*
 * Pairs a member name with a descriptor, both given as pool indices of UTF-8 constants, and
 * visiting it calls visitNameAndTypeConstant.
 */
package app.classfile.constant;

import app.classfile.Clazz;
import app.classfile.constant.visitor.ConstantVisitor;

/**
 * A member name with its descriptor.
 */
public class NameAndTypeConstant extends Constant {

    public int nameIndex;
    public int descriptorIndex;

    public NameAndTypeConstant(int nameIndex, int descriptorIndex) {
        this.nameIndex = nameIndex;
        this.descriptorIndex = descriptorIndex;
    }

    @Override
    public int getTag() {
        // Tag 12 is the JVM's name-and-type tag, and it takes one slot.
        return 12;
    }

    @Override
    public void accept(Clazz clazz, ConstantVisitor visitor) {
        visitor.visitNameAndTypeConstant(clazz, this);
    }
}
