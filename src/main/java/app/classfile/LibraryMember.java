/*
 * Holds the access flags, name and descriptor of a library field or method as plain strings, with
 * one visitor-info slot. Because nothing lives in a pool, the class argument of getName and
 * getDescriptor is ignored. Accepting a visitor always calls visitAnyMember.
 */
package app.classfile;

import app.classfile.visitor.MemberVisitor;

/**
 * A field or method of a library class, holding its name and descriptor as strings.
 */
public abstract class LibraryMember implements Member {

    public int accessFlags;
    public String name;
    public String descriptor;

    private Object visitorInfo;

    protected LibraryMember(int accessFlags, String name, String descriptor) {
        this.accessFlags = accessFlags;
        this.name = name;
        this.descriptor = descriptor;
    }

    @Override
    public int getAccessFlags() {
        return accessFlags;
    }

    @Override
    public String getName(Clazz clazz) {
        // Returns the stored string for any class passed, even null.
        return name;
    }

    @Override
    public String getDescriptor(Clazz clazz) {
        return descriptor;
    }

    @Override
    public void accept(Clazz clazz, MemberVisitor visitor) {
        // Fields and methods both take this generic path; no kind-specific visit exists here.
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
