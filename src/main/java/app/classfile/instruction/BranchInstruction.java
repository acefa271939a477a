package app.classfile.instruction;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.CodeAttribute;
import app.classfile.instruction.visitor.InstructionVisitor;

/**
 * A conditional or unconditional jump with an offset relative to its own opcode; goto_w and
 * jsr_w take four offset bytes, the others two.
 */
public class BranchInstruction extends Instruction {

    public int branchOffset;

    public BranchInstruction(byte opcode, int branchOffset) {
        this.opcode = opcode;
        this.branchOffset = branchOffset;
    }

    public Instruction resolve() {
        int c = canonicalOpcode() & 0xff;
        if (c == 167 || c == 168) {
            // goto or jsr, else goto_w or jsr_w when the offset needs more than two bytes
            opcode = (byte) ((short) branchOffset == branchOffset ? c : c + 33);
        }
        return this;
    }

    public int computeSize(int offset) {
        return opcode == -56 || opcode == -55 ? 5 : 3;
    }

    protected void parse(byte[] code, int offset) {
        branchOffset = read(code, offset, computeSize(offset) - 1);
    }

    protected void write(byte[] code, int offset) {
        put(code, offset, computeSize(offset) - 1, branchOffset);
    }

    @Override
    public void accept(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, InstructionVisitor visitor) {
        visitor.visitBranchInstruction(clazz, method, codeAttribute, offset, this);
    }

    @Override
    public String toString() {
        return super.toString() + String.format(" %+d", branchOffset);
    }
}
