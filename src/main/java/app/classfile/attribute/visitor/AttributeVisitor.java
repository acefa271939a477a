/*
 * Lets visitors handle attributes through one required generic method; visitCodeAttribute falls
 * back to it unless overridden.
 */
package app.classfile.attribute.visitor;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.Attribute;
import app.classfile.attribute.CodeAttribute;

/**
 * Visits attributes.
 */
public interface AttributeVisitor {

    void visitAnyAttribute(Clazz clazz, Attribute attribute);

    /**
     * Overriding this is how a visitor sees code attributes together with their method.
     */
    default void visitCodeAttribute(Clazz clazz, Method method, CodeAttribute codeAttribute) {
        visitAnyAttribute(clazz, codeAttribute);
    }
}
