/*
 * Stores a method handle as a reference kind plus a pool index, with public fields and matching
 * getters, and visiting it calls visitMethodHandleConstant.
 */
package app.classfile.constant;

import app.classfile.Clazz;
import app.classfile.constant.visitor.ConstantVisitor;

/**
 * A method handle: its kind and the index of the reference it handles.
 */
public class MethodHandleConstant extends Constant {

    /**
     * Stored as given; nothing here checks its range.
     */
    public int referenceKind;
    /**
     * Pool index of the referenced member constant; it is not resolved here.
     */
    public int referenceIndex;

    public MethodHandleConstant(int referenceKind, int referenceIndex) {
        this.referenceKind = referenceKind;
        this.referenceIndex = referenceIndex;
    }

    public int getReferenceKind() {
        return referenceKind;
    }

    public int getReferenceIndex() {
        return referenceIndex;
    }

    @Override
    public int getTag() {
        // Tag 15 is the JVM's method handle tag, and it takes one slot.
        return 15;
    }

    @Override
    public void accept(Clazz clazz, ConstantVisitor visitor) {
        visitor.visitMethodHandleConstant(clazz, this);
    }
}
