/*
 * Holds a method's bytecode, stack and local limits, and exception table, and can decode the
 * bytecode into instructions. instructionsAccept walks from offset 0 to codeLength, creating one
 * Instruction at each offset and advancing by that instruction's size. Accepting an attribute
 * visitor calls visitCodeAttribute with the owning method.
 */
package app.classfile.attribute;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.visitor.AttributeVisitor;
import app.classfile.instruction.Instruction;
import app.classfile.instruction.visitor.InstructionVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * The bytecode of a method with its exception table.
 */
public class CodeAttribute extends Attribute {

    public int maxStack;
    public int maxLocals;
    /**
     * Set from code.length at construction; decoding stops at this value, so replacing code means
     * updating it too.
     */
    public int codeLength;
    public byte[] code;
    public final List<ExceptionTableEntry> exceptionTable = new ArrayList<>();

    public CodeAttribute(int maxStack, int maxLocals, byte[] code, ExceptionTableEntry... exceptionTable) {
        this.maxStack = maxStack;
        this.maxLocals = maxLocals;
        this.code = code;
        this.codeLength = code.length;
        // Copies the given entries into the list, which later code can change.
        this.exceptionTable.addAll(List.of(exceptionTable));
    }

    /**
     * Decodes the code and visits each instruction with its offset.
     */
    public void instructionsAccept(Clazz clazz, Method method, InstructionVisitor visitor) {
        int offset = 0;
        while (offset < codeLength) {
            // Offset 0 is the first instruction; for table's three bytes, ldc sits at 0 and
            // areturn at 2.
            Instruction instruction = Instruction.create(code, offset);
            instruction.accept(clazz, method, this, offset, visitor);
            // The size takes the offset, and the loop ends once the offset reaches or passes
            // codeLength.
            offset += instruction.computeSize(offset);
        }
    }

    @Override
    public void accept(Clazz clazz, Method method, AttributeVisitor visitor) {
        visitor.visitCodeAttribute(clazz, method, this);
    }
}
