package app.classfile.visitor;

import app.classfile.Clazz;
import app.classfile.Member;

/**
 * Passes on the members that have all the required access flags and none of the forbidden ones.
 */
public class MemberAccessFilter implements MemberVisitor {

    private final int requiredFlags;
    private final int forbiddenFlags;
    private final MemberVisitor memberVisitor;

    public MemberAccessFilter(int requiredFlags, int forbiddenFlags, MemberVisitor memberVisitor) {
        this.requiredFlags = requiredFlags;
        this.forbiddenFlags = forbiddenFlags;
        this.memberVisitor = memberVisitor;
    }

    @Override
    public void visitAnyMember(Clazz clazz, Member member) {
        int flags = member.getAccessFlags();
        if ((flags & requiredFlags) == requiredFlags && (flags & forbiddenFlags) == 0) {
            member.accept(clazz, memberVisitor);
        }
    }
}
