package app.classfile.instruction;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.CodeAttribute;
import app.classfile.instruction.visitor.InstructionVisitor;

/**
 * TODO
 */
public class BranchInstruction extends Instruction {

    public int branchOffset;
    public BranchInstruction(byte opcode, int branchOffset) { this.opcode = opcode; this.branchOffset = branchOffset; }
    public Instruction resolve() { throw new UnsupportedOperationException("TODO"); }
    public int computeSize(int offset) { throw new UnsupportedOperationException("TODO"); }
    protected void parse(byte[] code, int offset) { throw new UnsupportedOperationException("TODO"); }
    protected void write(byte[] code, int offset) { throw new UnsupportedOperationException("TODO"); }
    @Override
    public void accept(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, InstructionVisitor visitor) {
        visitor.visitBranchInstruction(clazz, method, codeAttribute, offset, this);
    }
}
