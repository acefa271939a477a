/*
 * Defines one visit method per constant kind, and each default implementation forwards to
 * visitAnyConstant. An implementer that overrides only visitAnyConstant, as ConstantCounter and
 * ConstantTagFilter do, handles every kind. Overriding a specific method intercepts that kind, and
 * the generic method then no longer sees it unless the override calls it. Each constant's accept
 * picks the method that matches its class, so the visitor need not test types itself.
 */
package app.classfile.constant.visitor;

import app.classfile.Clazz;
import app.classfile.constant.ClassConstant;
import app.classfile.constant.Constant;
import app.classfile.constant.DoubleConstant;
import app.classfile.constant.FloatConstant;
import app.classfile.constant.IntegerConstant;
import app.classfile.constant.InvokeDynamicConstant;
import app.classfile.constant.LongConstant;
import app.classfile.constant.MethodHandleConstant;
import app.classfile.constant.MethodTypeConstant;
import app.classfile.constant.NameAndTypeConstant;
import app.classfile.constant.PrimitiveArrayConstant;
import app.classfile.constant.RefConstant;
import app.classfile.constant.StringConstant;
import app.classfile.constant.Utf8Constant;

/**
 * Visits constants; each specific visit goes to visitAnyConstant unless overridden.
 */
public interface ConstantVisitor {

    /**
     * The one abstract method, reached by every kind that an implementer leaves unoverridden.
     */
    void visitAnyConstant(Clazz clazz, Constant constant);

    default void visitUtf8Constant(Clazz clazz, Utf8Constant constant) {
        visitAnyConstant(clazz, constant);
    }

    default void visitIntegerConstant(Clazz clazz, IntegerConstant constant) {
        visitAnyConstant(clazz, constant);
    }

    default void visitFloatConstant(Clazz clazz, FloatConstant constant) {
        visitAnyConstant(clazz, constant);
    }

    default void visitLongConstant(Clazz clazz, LongConstant constant) {
        visitAnyConstant(clazz, constant);
    }

    default void visitDoubleConstant(Clazz clazz, DoubleConstant constant) {
        visitAnyConstant(clazz, constant);
    }

    default void visitClassConstant(Clazz clazz, ClassConstant constant) {
        visitAnyConstant(clazz, constant);
    }

    default void visitStringConstant(Clazz clazz, StringConstant constant) {
        visitAnyConstant(clazz, constant);
    }

    /**
     * Field, method and interface-method references all arrive here, so an override must read the
     * tag to tell them apart.
     */
    default void visitRefConstant(Clazz clazz, RefConstant constant) {
        visitAnyConstant(clazz, constant);
    }

    default void visitNameAndTypeConstant(Clazz clazz, NameAndTypeConstant constant) {
        visitAnyConstant(clazz, constant);
    }

    default void visitMethodHandleConstant(Clazz clazz, MethodHandleConstant constant) {
        visitAnyConstant(clazz, constant);
    }

    default void visitMethodTypeConstant(Clazz clazz, MethodTypeConstant constant) {
        visitAnyConstant(clazz, constant);
    }

    default void visitInvokeDynamicConstant(Clazz clazz, InvokeDynamicConstant constant) {
        visitAnyConstant(clazz, constant);
    }

    /**
     * An override sees the whole array; elementsAccept with an element visitor walks its values.
     */
    default void visitPrimitiveArrayConstant(Clazz clazz, PrimitiveArrayConstant constant) {
        visitAnyConstant(clazz, constant);
    }
}
