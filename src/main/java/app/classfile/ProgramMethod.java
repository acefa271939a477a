/*
 * Holds a program method with its attributes, the code attribute among them. attributesAccept
 * gives every attribute this method as context, and accept routes member visitors to their
 * program-method visit rather than the generic one.
 */
package app.classfile;

import app.classfile.attribute.Attribute;
import app.classfile.attribute.visitor.AttributeVisitor;
import app.classfile.visitor.MemberVisitor;

/**
 * A method of a program class, with its attributes (its code among them).
 */
public class ProgramMethod extends ProgramMember implements Method {

    public Attribute[] attributes;

    public ProgramMethod(int accessFlags, int nameIndex, int descriptorIndex, Attribute... attributes) {
        super(accessFlags, nameIndex, descriptorIndex);
        this.attributes = attributes;
    }

    public void attributesAccept(Clazz clazz, AttributeVisitor visitor) {
        // Visits in array order; an empty array visits nothing.
        for (Attribute attribute : attributes) {
            attribute.accept(clazz, this, visitor);
        }
    }

    @Override
    public void accept(Clazz clazz, MemberVisitor visitor) {
        // The cast needs a ProgramClass; passing a library class throws ClassCastException.
        visitor.visitProgramMethod((ProgramClass) clazz, this);
    }
}
