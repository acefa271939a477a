package app.classfile.constant;

import app.classfile.Clazz;
import app.classfile.constant.visitor.ConstantVisitor;

/**
 * A dynamic call site: the index of its bootstrap method (not a pool index) and its name and type.
 */
public class InvokeDynamicConstant extends Constant {

    public int bootstrapMethodIndex;
    public int nameAndTypeIndex;

    public InvokeDynamicConstant(int bootstrapMethodIndex, int nameAndTypeIndex) {
        this.bootstrapMethodIndex = bootstrapMethodIndex;
        this.nameAndTypeIndex = nameAndTypeIndex;
    }

    public int getBootstrapMethodIndex() {
        return bootstrapMethodIndex;
    }

    public int getNameAndTypeIndex() {
        return nameAndTypeIndex;
    }

    @Override
    public int getTag() {
        return 18;
    }

    @Override
    public void accept(Clazz clazz, ConstantVisitor visitor) {
        visitor.visitInvokeDynamicConstant(clazz, this);
    }
}
