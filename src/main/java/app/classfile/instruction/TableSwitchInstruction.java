/*
 * Reads and writes a tableswitch's operands: padding after the opcode to a four-byte boundary, the
 * default offset, the low and high case, then one jump offset for every case in that range, in
 * order. The length of jumpOffsets sets both the size and the count written, so it must be
 * highCase - lowCase + 1.
 */
package app.classfile.instruction;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.CodeAttribute;
import app.classfile.instruction.visitor.InstructionVisitor;

/**
 * A tableswitch: one jump offset for each case from lowCase to highCase.
 */
public class TableSwitchInstruction extends SwitchInstruction {

    public int lowCase;
    public int highCase;

    public TableSwitchInstruction(byte opcode, int defaultOffset, int lowCase, int highCase, int[] jumpOffsets) {
        this.opcode = opcode;
        this.defaultOffset = defaultOffset;
        this.lowCase = lowCase;
        this.highCase = highCase;
        this.jumpOffsets = jumpOffsets;
    }

    public int computeSize(int offset) {
        // One opcode byte and 12 for default, low and high; at offset 1 the padding is 2, so three
        // cases take 13 + 2 + 12 = 27 bytes.
        return 13 + padding(offset) + 4 * jumpOffsets.length;
    }

    protected void parse(byte[] code, int offset) {
        offset += padding(offset - 1);
        defaultOffset = read(code, offset, 4);
        lowCase = read(code, offset + 4, 4);
        highCase = read(code, offset + 8, 4);
        // Example: cases 3 to 5 give 3 offsets.
        jumpOffsets = new int[highCase - lowCase + 1];
        for (int i = 0; i < jumpOffsets.length; i++) {
            jumpOffsets[i] = read(code, offset + 12 + 4 * i, 4);
        }
    }

    protected void write(byte[] code, int offset) {
        put(code, offset, padding(offset - 1), 0);
        offset += padding(offset - 1);
        put(code, offset, 4, defaultOffset);
        put(code, offset + 4, 4, lowCase);
        put(code, offset + 8, 4, highCase);
        for (int i = 0; i < jumpOffsets.length; i++) {
            put(code, offset + 12 + 4 * i, 4, jumpOffsets[i]);
        }
    }

    @Override
    public void accept(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, InstructionVisitor visitor) {
        visitor.visitTableSwitchInstruction(clazz, method, codeAttribute, offset, this);
    }

    @Override
    public String toString() {
        return super.toString() + " " + lowCase + ".." + highCase + String.format(" default %+d", defaultOffset);
    }
}
