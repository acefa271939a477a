package app.classfile;

/**
 * A method of a library class.
 */
public class LibraryMethod extends LibraryMember implements Method {

    public LibraryMethod(int accessFlags, String name, String descriptor) {
        super(accessFlags, name, descriptor);
    }
}
