/*
 * Holds a program field or method whose name and descriptor are constant pool indices, with access
 * flags and one visitor-info slot. The strings are resolved through the class passed in, so that
 * class must be the member's owner. Accepting a visitor calls visitAnyMember unless a subclass
 * overrides it.
 */
package app.classfile;

import app.classfile.visitor.MemberVisitor;

/**
 * A field or method of a program class; its name and descriptor are constant pool indices.
 */
public abstract class ProgramMember implements Member {

    public int accessFlags;
    public int nameIndex;
    public int descriptorIndex;

    private Object visitorInfo;

    protected ProgramMember(int accessFlags, int nameIndex, int descriptorIndex) {
        this.accessFlags = accessFlags;
        this.nameIndex = nameIndex;
        this.descriptorIndex = descriptorIndex;
    }

    @Override
    public int getAccessFlags() {
        return accessFlags;
    }

    @Override
    public String getName(Clazz clazz) {
        // Looks the index up in the given class's pool; passing a class other than the owner
        // yields another string or a ClassCastException.
        return clazz.getString(nameIndex);
    }

    @Override
    public String getDescriptor(Clazz clazz) {
        return clazz.getString(descriptorIndex);
    }

    @Override
    public void accept(Clazz clazz, MemberVisitor visitor) {
        // ProgramMethod overrides this, so by default only program fields end up here.
        visitor.visitAnyMember(clazz, this);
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
