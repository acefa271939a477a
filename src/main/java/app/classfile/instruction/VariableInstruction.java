/*
 * Handles local-variable instructions in three encodings: the one-byte xload_n and xstore_n forms,
 * the plain form with a one-byte index, and the wide form with a prefix byte and two-byte
 * operands. resolve picks the encoding from variableIndex and, for iinc, the increment;
 * computeSize, emit and write then follow the opcode and wide flag it leaves.
 */
package app.classfile.instruction;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.CodeAttribute;
import app.classfile.instruction.visitor.InstructionVisitor;

/**
 * A load, store, iinc or ret of a local variable; iinc keeps its increment in constant. A wide
 * instruction has the wide prefix and two-byte operands.
 */
public class VariableInstruction extends Instruction {

    public int variableIndex;
    public int constant;
    public boolean wide;

    public VariableInstruction(byte opcode, int variableIndex) {
        this(opcode, variableIndex, 0);
    }

    public VariableInstruction(byte opcode, int variableIndex, int constant) {
        this.opcode = opcode;
        this.variableIndex = variableIndex;
        this.constant = constant;
    }

    // xload_n and xstore_n hold their variable in the opcode.
    private boolean isShort() {
        // Only the short forms differ from their canonical opcode.
        return opcode != canonicalOpcode();
    }

    private boolean isIinc() {
        return opcode == -124;
    }

    public Instruction resolve() {
        int c = canonicalOpcode();
        // iinc and ret have no short form. Example: astore, 58, with variable 2 gives 58 + 5 + 12
        // + 2 = 77, astore_2.
        if (c != -124 && c != -87 && variableIndex < 4) {
            // xload_n and xstore_n follow xload and xstore, four to a type.
            opcode = (byte) (c + 5 + 3 * (c - (c < 54 ? 21 : 54)) + variableIndex);
            wide = false;
        } else {
            opcode = (byte) c;
            // Example: iinc of variable 3 by 200 needs wide, since 200 does not fit a signed byte.
            wide = variableIndex > 255 || isIinc() && (byte) constant != constant;
        }
        return this;
    }

    public int computeSize(int offset) {
        return isShort() ? 1 : isIinc() ? (wide ? 6 : 3) : (wide ? 4 : 2);
    }

    @Override
    public void emit(byte[] code, int offset) {
        if (wide) {
            // The prefix comes first and offset moves past it, so the opcode follows at the next
            // byte.
            code[offset++] = (byte) 196;
        }
        super.emit(code, offset);
    }

    protected void parse(byte[] code, int offset) {
        int size = wide ? 2 : 1;
        if (isShort()) {
            variableIndex = (opcode - (opcode < 59 ? 26 : 59)) % 4;
        } else {
            // The index is masked to unsigned; the iinc increment stays signed.
            variableIndex = read(code, offset, size) & (1 << 8 * size) - 1;
            if (isIinc()) {
                constant = read(code, offset + size, size);
            }
        }
    }

    protected void write(byte[] code, int offset) {
        int size = isShort() ? 0 : wide ? 2 : 1;
        put(code, offset, size, variableIndex);
        if (isIinc()) {
            put(code, offset + size, size, constant);
        }
    }

    @Override
    public void accept(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, InstructionVisitor visitor) {
        visitor.visitVariableInstruction(clazz, method, codeAttribute, offset, this);
    }

    @Override
    public String toString() {
        return super.toString() + (isShort() ? "" : " " + variableIndex) + (isIinc() ? ", " + constant : "");
    }
}
