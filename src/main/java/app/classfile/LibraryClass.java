/*
 * Represents a class outside the program, known only by its name, its super class, its interfaces
 * and its own field and method lists. The constructor links the new class into the subclass lists
 * of its super class and interfaces through addToSupers, which ProgramClass shares, so
 * hierarchyAccept can walk down the hierarchy as well as up. Any constant pool query throws
 * UnsupportedOperationException, so callers need a program class before they ask for strings or
 * tags. Visiting a library class calls visitLibraryClass, and member visits follow list order.
 */
package app.classfile;

import app.classfile.constant.visitor.ConstantVisitor;
import app.classfile.visitor.ClassVisitor;
import app.classfile.visitor.MemberVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * A class outside the program, known by its names only; it has no constant pool.
 */
public class LibraryClass implements Clazz {

    public int accessFlags;
    public final List<LibraryField> fields = new ArrayList<>();
    public final List<LibraryMethod> methods = new ArrayList<>();

    private final String name;
    private final Clazz superClass;
    private final Clazz[] interfaces;
    /**
     * Grows only when another class is constructed with this one as its super class or interface;
     * nothing here removes entries.
     */
    private final List<Clazz> subclasses = new ArrayList<>();
    /**
     * A single slot that any visitor may use; each setVisitorInfo replaces the previous value.
     */
    private Object visitorInfo;

    public LibraryClass(int accessFlags, String name, Clazz superClass, Clazz... interfaces) {
        this.accessFlags = accessFlags;
        this.name = name;
        this.superClass = superClass;
        this.interfaces = interfaces;
        // Runs last because addToSupers reads getSuperClass and getInterfaces, which must already
        // be assigned.
        addToSupers(this);
    }

    /**
     * Registers a new class as a subclass of its super class and interfaces.
     */
    static void addToSupers(Clazz clazz) {
        // A null super class marks the top of the chain; interfaces must be non-null, and an
        // interface listed twice gets this class added twice.
        if (clazz.getSuperClass() != null) {
            clazz.getSuperClass().getSubclasses().add(clazz);
        }
        for (Clazz interfaceClass : clazz.getInterfaces()) {
            interfaceClass.getSubclasses().add(clazz);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getString(int constantIndex) {
        // A library class has no pool, so every index fails.
        throw new UnsupportedOperationException();
    }

    @Override
    public int getTag(int constantIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Clazz getSuperClass() {
        return superClass;
    }

    @Override
    public Clazz[] getInterfaces() {
        return interfaces;
    }

    @Override
    public List<Clazz> getSubclasses() {
        return subclasses;
    }

    @Override
    public void constantPoolEntryAccept(int constantIndex, ConstantVisitor visitor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void accept(ClassVisitor visitor) {
        visitor.visitLibraryClass(this);
    }

    @Override
    public void fieldsAccept(MemberVisitor visitor) {
        for (LibraryField field : fields) {
            // Each member receives this class as its owner, which visitors need to resolve the
            // member.
            field.accept(this, visitor);
        }
    }

    @Override
    public void methodsAccept(MemberVisitor visitor) {
        for (LibraryMethod method : methods) {
            method.accept(this, visitor);
        }
    }

    @Override
    public Object getVisitorInfo() {
        return visitorInfo;
    }

    @Override
    public void setVisitorInfo(Object visitorInfo) {
        this.visitorInfo = visitorInfo;
    }
}
