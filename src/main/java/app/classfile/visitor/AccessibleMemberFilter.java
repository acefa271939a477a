package app.classfile.visitor;

import app.classfile.Clazz;
import app.classfile.Member;

/**
 * Passes on the members that the referencing class may access: public ones, private ones of the
 * same class, protected ones in the same package or a super class, package-private ones in the
 * same package.
 */
public class AccessibleMemberFilter implements MemberVisitor {

    private final Clazz referencingClass;
    private final MemberVisitor memberVisitor;

    public AccessibleMemberFilter(Clazz referencingClass, MemberVisitor memberVisitor) {
        this.referencingClass = referencingClass;
        this.memberVisitor = memberVisitor;
    }

    @Override
    public void visitAnyMember(Clazz clazz, Member member) {
        int flags = member.getAccessFlags();
        // public 0x1, private 0x2, protected 0x4
        boolean accessible = (flags & 0x1) != 0
            || ((flags & 0x2) != 0 ? clazz.getName().equals(referencingClass.getName())
            : samePackage(clazz) || (flags & 0x4) != 0 && extendsClass(clazz));
        if (accessible) {
            member.accept(clazz, memberVisitor);
        }
    }

    private boolean samePackage(Clazz clazz) {
        String name = clazz.getName();
        String referencingName = referencingClass.getName();
        return name.substring(0, name.lastIndexOf('/') + 1)
            .equals(referencingName.substring(0, referencingName.lastIndexOf('/') + 1));
    }

    private boolean extendsClass(Clazz clazz) {
        for (Clazz c = referencingClass; c != null; c = c.getSuperClass()) {
            if (c == clazz) {
                return true;
            }
        }
        return false;
    }
}
