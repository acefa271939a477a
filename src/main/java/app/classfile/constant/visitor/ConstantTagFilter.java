/*
 * Forwards a constant to the wrapped visitor only when its tag equals the one given; for example,
 * tag 21 passes only primitive arrays.
 */
package app.classfile.constant.visitor;

import app.classfile.Clazz;
import app.classfile.constant.Constant;

/**
 * Passes on the constants of one tag.
 */
public class ConstantTagFilter implements ConstantVisitor {

    private final int tag;
    private final ConstantVisitor constantVisitor;

    public ConstantTagFilter(int tag, ConstantVisitor constantVisitor) {
        this.tag = tag;
        this.constantVisitor = constantVisitor;
    }

    @Override
    public void visitAnyConstant(Clazz clazz, Constant constant) {
        // Because every default visit reaches this method, the filter covers all constant kinds
        // without overriding them.
        if (constant.getTag() == tag) {
            // Accepting again dispatches to the wrapped visitor's kind-specific method, not to its
            // visitAnyConstant directly.
            constant.accept(clazz, constantVisitor);
        }
    }
}
