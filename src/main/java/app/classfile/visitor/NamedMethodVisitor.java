package app.classfile.visitor;

/**
 * Lets a member visitor visit the methods of each visited class that have the given name and
 * descriptor; null matches any.
 */
public class NamedMethodVisitor extends AllMethodVisitor {

    public NamedMethodVisitor(String name, String descriptor, MemberVisitor memberVisitor) {
        super(new MemberNameFilter(name, new MemberDescriptorFilter(descriptor, memberVisitor)));
    }
}
