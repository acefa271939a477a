/*
 * Serves as the base for member attributes, and its default accept ignores the method and sends
 * the visitor to visitAnyAttribute.
 */
package app.classfile.attribute;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.visitor.AttributeVisitor;

/**
 * An attribute of a member.
 */
public abstract class Attribute {

    public void accept(Clazz clazz, Method method, AttributeVisitor visitor) {
        visitor.visitAnyAttribute(clazz, this);
    }
}
