package app.classfile.visitor;

import app.classfile.Clazz;

/**
 * Lets a member visitor visit all methods of each visited class.
 */
public class AllMethodVisitor implements ClassVisitor {

    private final MemberVisitor memberVisitor;

    public AllMethodVisitor(MemberVisitor memberVisitor) {
        this.memberVisitor = memberVisitor;
    }

    @Override
    public void visitAnyClass(Clazz clazz) {
        clazz.methodsAccept(memberVisitor);
    }
}
