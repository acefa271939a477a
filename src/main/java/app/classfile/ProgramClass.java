/*
 * Holds a class of the program together with its constant pool, members, links to super class and
 * interfaces, and one visitor-info slot. Names and strings are resolved through the pool:
 * thisClass points to a class constant, whose nameIndex points to a UTF-8 constant. addConstant
 * grows the pool by replacing the array, and constantPoolEntriesAccept skips the null slots that
 * index 0 and wide constants leave. The constructor registers the class as a subclass of its
 * supers, and visiting dispatches to visitProgramClass or to each member in list order.
 */
package app.classfile;

import app.classfile.constant.ClassConstant;
import app.classfile.constant.Constant;
import app.classfile.constant.Utf8Constant;
import app.classfile.constant.visitor.ConstantVisitor;
import app.classfile.visitor.ClassVisitor;
import app.classfile.visitor.MemberVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A class of the program, with its constant pool. Index 0 of the pool is unused, and a long or
 * double constant is followed by an unused slot.
 */
public class ProgramClass implements Clazz {

    public int accessFlags;
    public Constant[] constantPool;
    /**
     * Pool index of this class's ClassConstant; getName depends on it.
     */
    public int thisClass;
    public final List<ProgramField> fields = new ArrayList<>();
    public final List<ProgramMethod> methods = new ArrayList<>();

    private final Clazz superClass;
    private final Clazz[] interfaces;
    private final List<Clazz> subclasses = new ArrayList<>();
    private Object visitorInfo;

    public ProgramClass(int accessFlags, Constant[] constantPool, int thisClass, Clazz superClass, Clazz... interfaces) {
        this.accessFlags = accessFlags;
        this.constantPool = constantPool;
        this.thisClass = thisClass;
        this.superClass = superClass;
        this.interfaces = interfaces;
        // Called after the fields are set, since it reads the super class and interfaces.
        LibraryClass.addToSupers(this);
    }

    /**
     * Appends the constant to the pool and returns its index.
     */
    public int addConstant(Constant constant) {
        // The old length is the first free index; for example, a pool of length 3 puts the new
        // constant at 3 and returns 3.
        int index = constantPool.length;
        int tag = constant.getTag();
        // long (5) and double (6) take two slots
        constantPool = Arrays.copyOf(constantPool, index + (tag == 5 || tag == 6 ? 2 : 1));
        constantPool[index] = constant;
        return index;
    }

    public void constantPoolEntriesAccept(ConstantVisitor visitor) {
        // Starting at 1 skips the reserved slot 0, and the null check skips the unused second
        // slots of wide constants.
        for (int index = 1; index < constantPool.length; index++) {
            if (constantPool[index] != null) {
                constantPool[index].accept(this, visitor);
            }
        }
    }

    @Override
    public String getName() {
        // Throws ClassCastException when thisClass is not a class constant or its name index is
        // not a UTF-8 constant.
        return getString(((ClassConstant) constantPool[thisClass]).nameIndex);
    }

    @Override
    public String getString(int constantIndex) {
        // The index must hold a UTF-8 constant; any other type throws ClassCastException.
        return ((Utf8Constant) constantPool[constantIndex]).getString();
    }

    @Override
    public int getTag(int constantIndex) {
        return constantPool[constantIndex].getTag();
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
        // No null check here: index 0 or a wide constant's second slot throws
        // NullPointerException.
        constantPool[constantIndex].accept(this, visitor);
    }

    @Override
    public void accept(ClassVisitor visitor) {
        visitor.visitProgramClass(this);
    }

    @Override
    public void fieldsAccept(MemberVisitor visitor) {
        for (ProgramField field : fields) {
            field.accept(this, visitor);
        }
    }

    @Override
    public void methodsAccept(MemberVisitor visitor) {
        for (ProgramMethod method : methods) {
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
