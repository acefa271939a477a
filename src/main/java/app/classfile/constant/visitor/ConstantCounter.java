/*
 * Counts every constant it receives, since each specific visit defaults to visitAnyConstant.
 */
package app.classfile.constant.visitor;

import app.classfile.Clazz;
import app.classfile.constant.Constant;

/**
 * Counts the constants it visits.
 */
public class ConstantCounter implements ConstantVisitor {

    /**
     * Starts at 0 and only grows.
     */
    private int count;

    public int getCount() {
        return count;
    }

    @Override
    public void visitAnyConstant(Clazz clazz, Constant constant) {
        count++;
    }
}
