/*
 * Dispatches member visits: visitAnyMember is the only abstract method, and program methods fall
 * back to it unless visitProgramMethod is overridden.
 */
package app.classfile.visitor;

import app.classfile.Clazz;
import app.classfile.Member;
import app.classfile.ProgramClass;
import app.classfile.ProgramMethod;

/**
 * Visits fields and methods.
 */
public interface MemberVisitor {

    void visitAnyMember(Clazz clazz, Member member);

    default void visitProgramMethod(ProgramClass programClass, ProgramMethod programMethod) {
        visitAnyMember(programClass, programMethod);
    }
}
