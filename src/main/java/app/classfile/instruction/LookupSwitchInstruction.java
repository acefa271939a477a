package app.classfile.instruction;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.CodeAttribute;
import app.classfile.instruction.visitor.InstructionVisitor;

/**
 * TODO
 */
public class LookupSwitchInstruction extends SwitchInstruction {

    public int[] cases;
    public LookupSwitchInstruction(byte opcode, int defaultOffset, int[] cases, int[] jumpOffsets) { this.opcode = opcode; this.defaultOffset = defaultOffset; this.cases = cases; this.jumpOffsets = jumpOffsets; }
    public Instruction resolve() { throw new UnsupportedOperationException("TODO"); }
    public int computeSize(int offset) { throw new UnsupportedOperationException("TODO"); }
    protected void parse(byte[] code, int offset) { throw new UnsupportedOperationException("TODO"); }
    protected void write(byte[] code, int offset) { throw new UnsupportedOperationException("TODO"); }
    @Override
    public void accept(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, InstructionVisitor visitor) {
        visitor.visitLookupSwitchInstruction(clazz, method, codeAttribute, offset, this);
    }
}
