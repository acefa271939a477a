package app.classfile.instruction;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.CodeAttribute;
import app.classfile.instruction.visitor.InstructionVisitor;

/**
 * One bytecode instruction. Opcodes over 127 are negative as bytes.
 */
public abstract class Instruction {

    public byte opcode;

    /**
     * The opcode of the instruction's family, such as iload for iload_2; its own opcode otherwise.
     */
    public byte canonicalOpcode() {
        return opcode;
    }

    /**
     * This instruction in its shortest encoding.
     */
    public abstract Instruction resolve();

    /**
     * The bytes the instruction takes at the given offset, a wide prefix included.
     */
    public abstract int computeSize(int offset);

    public abstract void accept(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, InstructionVisitor visitor);

    /**
     * Writes the opcode, with a wide prefix where needed, then the operands.
     */
    public void emit(byte[] code, int offset) {
        throw new UnsupportedOperationException("TODO");
    }

    protected abstract void parse(byte[] code, int offset);

    protected abstract void write(byte[] code, int offset);

    /**
     * The stack slots the instruction pops.
     */
    public int stackPopCount(Clazz clazz) {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * The stack slots the instruction pushes.
     */
    public int stackPushCount(Clazz clazz) {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Decodes the instruction at the given offset of a code array.
     */
    public static Instruction create(byte[] code, int offset) {
        throw new UnsupportedOperationException("TODO");
    }
}
