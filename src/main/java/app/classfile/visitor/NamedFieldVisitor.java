package app.classfile.visitor;

/**
 * Lets a member visitor visit the fields of each visited class that have the given name and
 * descriptor; null matches any.
 */
public class NamedFieldVisitor extends AllFieldVisitor {

    public NamedFieldVisitor(String name, String descriptor, MemberVisitor memberVisitor) {
        super(new MemberNameFilter(name, new MemberDescriptorFilter(descriptor, memberVisitor)));
    }
}
