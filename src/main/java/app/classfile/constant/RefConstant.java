/*
 * Holds a field, method or interface-method reference through its class and name-and-type indices,
 * plus the resolved class and member once some builder fills them in. acceptReferencedMember
 * visits the resolved member with its resolved class and does nothing before resolution. The tag
 * is whatever the constructor receives.
 */
package app.classfile.constant;

import app.classfile.Clazz;
import app.classfile.Member;
import app.classfile.constant.visitor.ConstantVisitor;
import app.classfile.visitor.MemberVisitor;

/**
 * A field (tag 9), method (10) or interface method (11) reference. Whoever builds the class sets
 * the referenced class and member.
 */
public class RefConstant extends Constant {

    /**
     * Not checked against 9, 10 or 11.
     */
    private final int tag;
    public int classIndex;
    public int nameAndTypeIndex;
    /**
     * Null until set from outside; acceptReferencedMember passes it as the member's class.
     */
    public Clazz referencedClass;
    public Member referencedMember;

    public RefConstant(int tag, int classIndex, int nameAndTypeIndex) {
        this.tag = tag;
        this.classIndex = classIndex;
        this.nameAndTypeIndex = nameAndTypeIndex;
    }

    public int getClassIndex() {
        return classIndex;
    }

    public int getNameAndTypeIndex() {
        return nameAndTypeIndex;
    }

    public void acceptReferencedMember(MemberVisitor visitor) {
        // Without a resolved member, the visitor is never called; a set member with a null class
        // receives null as its class.
        if (referencedMember != null) {
            referencedMember.accept(referencedClass, visitor);
        }
    }

    @Override
    public int getTag() {
        return tag;
    }

    @Override
    public void accept(Clazz clazz, ConstantVisitor visitor) {
        // All three reference tags go to the same visit method, so visitors must read getTag to
        // tell them apart.
        visitor.visitRefConstant(clazz, this);
    }
}
