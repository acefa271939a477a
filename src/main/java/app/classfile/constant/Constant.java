package app.classfile.constant;

import app.classfile.Clazz;
import app.classfile.constant.visitor.ConstantVisitor;

/**
 * An entry of a class's constant pool.
 */
public abstract class Constant {

    public abstract int getTag();

    public abstract void accept(Clazz clazz, ConstantVisitor visitor);
}
