/*
 * Refers to a class by the pool index of its internal name, which must point to a UTF-8 constant.
 */
package app.classfile.constant;

import app.classfile.Clazz;
import app.classfile.constant.visitor.ConstantVisitor;

/**
 * A class reference, by the index of its name.
 */
public class ClassConstant extends Constant {

    public int nameIndex;

    public ClassConstant(int nameIndex) {
        this.nameIndex = nameIndex;
    }

    @Override
    public int getTag() {
        // Tag 7 is the JVM's class constant tag, and it takes one pool slot.
        return 7;
    }

    @Override
    public void accept(Clazz clazz, ConstantVisitor visitor) {
        visitor.visitClassConstant(clazz, this);
    }
}
