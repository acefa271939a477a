package app.classfile.constant;

import app.classfile.Clazz;
import app.classfile.constant.visitor.ConstantVisitor;

/**
 * A string constant, by the index of its text.
 */
public class StringConstant extends Constant {

    public int stringIndex;
    /**
     * The class that the string names, if any; filled in by TypeResolver.
     */
    public Clazz referencedClass;

    public StringConstant(int stringIndex) {
        this.stringIndex = stringIndex;
    }

    public String getString(Clazz clazz) {
        return clazz.getString(stringIndex);
    }

    @Override
    public int getTag() {
        return 8;
    }

    @Override
    public void accept(Clazz clazz, ConstantVisitor visitor) {
        visitor.visitStringConstant(clazz, this);
    }
}
