/*
 * Adapts an attribute visitor to a member visitor: for each program method it receives, it passes
 * every attribute of that method to the wrapped visitor. All other members go to visitAnyMember
 * and are ignored.
 */
package app.classfile.attribute.visitor;

import app.classfile.Clazz;
import app.classfile.Member;
import app.classfile.ProgramClass;
import app.classfile.ProgramMethod;
import app.classfile.visitor.MemberVisitor;

/**
 * Lets an attribute visitor visit the attributes of each visited program method.
 */
public class AllAttributeVisitor implements MemberVisitor {

    private final AttributeVisitor attributeVisitor;

    public AllAttributeVisitor(AttributeVisitor attributeVisitor) {
        this.attributeVisitor = attributeVisitor;
    }

    @Override
    public void visitAnyMember(Clazz clazz, Member member) {}

    @Override
    public void visitProgramMethod(ProgramClass programClass, ProgramMethod programMethod) {
        // The program class, not the method, is what the attributes receive as their class.
        programMethod.attributesAccept(programClass, attributeVisitor);
    }
}
