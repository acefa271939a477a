package app.classfile.visitor;

import app.classfile.Clazz;

/**
 * Lets a member visitor visit all fields of each visited class.
 */
public class AllFieldVisitor implements ClassVisitor {

    private final MemberVisitor memberVisitor;

    public AllFieldVisitor(MemberVisitor memberVisitor) {
        this.memberVisitor = memberVisitor;
    }

    @Override
    public void visitAnyClass(Clazz clazz) {
        clazz.fieldsAccept(memberVisitor);
    }
}
