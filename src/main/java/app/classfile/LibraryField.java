package app.classfile;

/**
 * A field of a library class.
 */
public class LibraryField extends LibraryMember {

    public LibraryField(int accessFlags, String name, String descriptor) {
        super(accessFlags, name, descriptor);
    }
}
