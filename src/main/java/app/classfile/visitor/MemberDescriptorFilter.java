/*
 * Forwards a member only when its descriptor matches. NamedFieldVisitor and NamedMethodVisitor
 * place it after a name filter.
 */
package app.classfile.visitor;

import app.classfile.Clazz;
import app.classfile.Member;

/**
 * Passes on the members whose descriptor matches a pattern, as MemberNameFilter matches names.
 */
public class MemberDescriptorFilter implements MemberVisitor {

    private final String pattern;
    private final MemberVisitor memberVisitor;

    public MemberDescriptorFilter(String pattern, MemberVisitor memberVisitor) {
        this.pattern = pattern;
        this.memberVisitor = memberVisitor;
    }

    @Override
    public void visitAnyMember(Clazz clazz, Member member) {
        // Uses the name filter's wildcards on the whole descriptor: pattern "(I)*" matches "(I)V".
        if (MemberNameFilter.matches(pattern, member.getDescriptor(clazz))) {
            member.accept(clazz, memberVisitor);
        }
    }
}
