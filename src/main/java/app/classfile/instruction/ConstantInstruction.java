package app.classfile.instruction;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.CodeAttribute;
import app.classfile.instruction.visitor.InstructionVisitor;

/**
 * TODO
 */
public class ConstantInstruction extends Instruction {

    public int constantIndex;
    public int constant;
    public ConstantInstruction(byte opcode, int constantIndex) { this(opcode, constantIndex, 0); }
    public ConstantInstruction(byte opcode, int constantIndex, int constant) { this.opcode = opcode; this.constantIndex = constantIndex; this.constant = constant; }
    public Instruction resolve() { throw new UnsupportedOperationException("TODO"); }
    public int computeSize(int offset) { throw new UnsupportedOperationException("TODO"); }
    protected void parse(byte[] code, int offset) { throw new UnsupportedOperationException("TODO"); }
    protected void write(byte[] code, int offset) { throw new UnsupportedOperationException("TODO"); }
    @Override
    public void accept(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, InstructionVisitor visitor) {
        visitor.visitConstantInstruction(clazz, method, codeAttribute, offset, this);
    }
}
