/*
 * Dispatches class visits: visitAnyClass is the only abstract method, and program and library
 * classes fall back to it unless overridden.
 */
package app.classfile.visitor;

import app.classfile.Clazz;
import app.classfile.LibraryClass;
import app.classfile.ProgramClass;

/**
 * Visits classes.
 */
public interface ClassVisitor {

    void visitAnyClass(Clazz clazz);

    default void visitProgramClass(ProgramClass programClass) {
        visitAnyClass(programClass);
    }

    default void visitLibraryClass(LibraryClass libraryClass) {
        visitAnyClass(libraryClass);
    }
}
