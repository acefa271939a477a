package app.classfile.instruction;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.CodeAttribute;
import app.classfile.instruction.visitor.InstructionVisitor;

/**
 * TODO
 */
public abstract class SwitchInstruction extends Instruction {

    public int defaultOffset;
    public int[] jumpOffsets;

    public Instruction resolve() { throw new UnsupportedOperationException("TODO"); }
    public int computeSize(int offset) { throw new UnsupportedOperationException("TODO"); }
    protected void parse(byte[] code, int offset) { throw new UnsupportedOperationException("TODO"); }
    protected void write(byte[] code, int offset) { throw new UnsupportedOperationException("TODO"); }

}
