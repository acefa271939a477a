package app.classfile.instruction;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.CodeAttribute;
import app.classfile.instruction.visitor.InstructionVisitor;

/**
 * TODO
 */
public class SimpleInstruction extends Instruction {

    public int constant;
    public SimpleInstruction(byte opcode) { this(opcode, 0); }
    public SimpleInstruction(byte opcode, int constant) { this.opcode = opcode; this.constant = constant; }
    public Instruction resolve() { throw new UnsupportedOperationException("TODO"); }
    public int computeSize(int offset) { throw new UnsupportedOperationException("TODO"); }
    protected void parse(byte[] code, int offset) { throw new UnsupportedOperationException("TODO"); }
    protected void write(byte[] code, int offset) { throw new UnsupportedOperationException("TODO"); }
    @Override
    public void accept(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, InstructionVisitor visitor) {
        visitor.visitSimpleInstruction(clazz, method, codeAttribute, offset, this);
    }
}
