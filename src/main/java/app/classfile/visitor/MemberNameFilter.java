package app.classfile.visitor;

import app.classfile.Clazz;
import app.classfile.Member;

/**
 * Passes on the members whose name matches a pattern: '*' stands for any run of characters, '?'
 * for one; a null pattern matches all.
 */
public class MemberNameFilter implements MemberVisitor {

    private final String pattern;
    private final MemberVisitor memberVisitor;

    public MemberNameFilter(String pattern, MemberVisitor memberVisitor) {
        this.pattern = pattern;
        this.memberVisitor = memberVisitor;
    }

    static boolean matches(String pattern, String string) {
        return pattern == null
            || string.matches(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
    }

    @Override
    public void visitAnyMember(Clazz clazz, Member member) {
        if (matches(pattern, member.getName(clazz))) {
            member.accept(clazz, memberVisitor);
        }
    }
}
