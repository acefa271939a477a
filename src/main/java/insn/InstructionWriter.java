/*
 * Appends exception-table entries to the one code attribute given at construction.
 */
package insn;

import app.classfile.attribute.CodeAttribute;
import app.classfile.attribute.ExceptionTableEntry;

/**
 * Adds exception-table entries to a code attribute.
 */
class InstructionWriter {

    private final CodeAttribute codeAttribute;

    InstructionWriter(CodeAttribute codeAttribute) {
        this.codeAttribute = codeAttribute;
    }

    /**
     * Entries go on the end of the list, after those already there, and the JVM tries exception
     * handlers in table order.
     */
    void visit(ExceptionTableEntry entry) {
        codeAttribute.exceptionTable.add(entry);
    }
}
