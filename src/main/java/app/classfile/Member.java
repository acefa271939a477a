package app.classfile;

import app.classfile.visitor.MemberVisitor;

/**
 * A field or method of a class.
 */
public interface Member extends VisitorAccepter {

    int getAccessFlags();

    String getName(Clazz clazz);

    String getDescriptor(Clazz clazz);

    void accept(Clazz clazz, MemberVisitor visitor);
}
