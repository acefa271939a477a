package app.classfile;

import app.classfile.constant.visitor.ConstantVisitor;
import app.classfile.visitor.ClassVisitor;
import app.classfile.visitor.MemberVisitor;

import java.util.List;

/**
 * A class, either a program class with a constant pool or a library class with names only.
 */
public interface Clazz extends VisitorAccepter {

    /**
     * The name in internal form, as in "a/b/C".
     */
    String getName();

    String getString(int constantIndex);

    int getTag(int constantIndex);

    Clazz getSuperClass();

    Clazz[] getInterfaces();

    /**
     * The direct subclasses and implementations; a new class adds itself here.
     */
    List<Clazz> getSubclasses();

    void constantPoolEntryAccept(int constantIndex, ConstantVisitor visitor);

    void accept(ClassVisitor visitor);

    void fieldsAccept(MemberVisitor visitor);

    void methodsAccept(MemberVisitor visitor);

    /**
     * Visits this class, then its super classes up the chain, then its interfaces with their
     * super-interfaces, then all its descendants, as the flags ask.
     */
    default void hierarchyAccept(boolean visitThisClass,
                                 boolean visitSuperClass,
                                 boolean visitInterfaces,
                                 boolean visitSubclasses,
                                 ClassVisitor visitor) {
        if (visitThisClass) {
            accept(visitor);
        }
        if (visitSuperClass && getSuperClass() != null) {
            getSuperClass().hierarchyAccept(true, true, visitInterfaces, false, visitor);
        }
        if (visitInterfaces) {
            for (Clazz interfaceClass : getInterfaces()) {
                interfaceClass.hierarchyAccept(true, false, true, false, visitor);
            }
        }
        if (visitSubclasses) {
            for (Clazz subclass : getSubclasses()) {
                subclass.hierarchyAccept(true, false, false, true, visitor);
            }
        }
    }
}
