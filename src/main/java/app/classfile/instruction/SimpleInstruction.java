/*
 * Covers one-byte instructions and those with a small immediate operand. The xconst_n family
 * stores its value in constant, and resolve rebuilds the opcode from family plus value. bipush,
 * sipush and newarray keep constant as an operand read and written in one or two bytes.
 */
package app.classfile.instruction;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.CodeAttribute;
import app.classfile.instruction.visitor.InstructionVisitor;

/**
 * An instruction without a pool or variable operand; the xconst_n family keeps its value in
 * constant, as do bipush, sipush and newarray.
 */
public class SimpleInstruction extends Instruction {

    public int constant;

    public SimpleInstruction(byte opcode) {
        // Example: iconst_5, opcode 8, minus its family's 3 gives 5; iconst_m1 gives -1.
        this(opcode, isConstantFamily(opcode) ? opcode - canonical(opcode) : 0);
    }

    public SimpleInstruction(byte opcode, int constant) {
        this.opcode = opcode;
        this.constant = constant;
    }

    private static boolean isConstantFamily(byte opcode) {
        return opcode >= 2 && opcode <= 15;
    }

    // bipush and newarray take one operand byte, sipush two.
    private int operandSize() {
        return opcode == 16 || opcode == -68 ? 1 : opcode == 17 ? 2 : 0;
    }

    public Instruction resolve() {
        if (isConstantFamily(opcode)) {
            // Example: constant 2 on the fconst family gives 11 + 2, fconst_2. bipush and sipush
            // are never turned into xconst forms here.
            opcode = (byte) (canonicalOpcode() + constant);
        }
        return this;
    }

    public int computeSize(int offset) {
        return 1 + operandSize();
    }

    protected void parse(byte[] code, int offset) {
        if (operandSize() > 0) {
            // The operand is read signed, so bipush's byte 0xff gives -1.
            constant = read(code, offset, operandSize());
        }
    }

    protected void write(byte[] code, int offset) {
        put(code, offset, operandSize(), constant);
    }

    @Override
    public void accept(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, InstructionVisitor visitor) {
        visitor.visitSimpleInstruction(clazz, method, codeAttribute, offset, this);
    }

    @Override
    public String toString() {
        return operandSize() > 0 ? super.toString() + " " + constant : super.toString();
    }
}
