/*
 * Reads and writes a lookupswitch's operands: padding to a four-byte boundary, the default offset,
 * the pair count, then one case and jump offset per pair. cases and jumpOffsets are parallel
 * arrays, and the count written comes from cases.
 */
package app.classfile.instruction;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.CodeAttribute;
import app.classfile.instruction.visitor.InstructionVisitor;

import java.util.Arrays;

/**
 * A lookupswitch: a jump offset for each of its sorted cases.
 */
public class LookupSwitchInstruction extends SwitchInstruction {

    public int[] cases;

    public LookupSwitchInstruction(byte opcode, int defaultOffset, int[] cases, int[] jumpOffsets) {
        this.opcode = opcode;
        this.defaultOffset = defaultOffset;
        this.cases = cases;
        this.jumpOffsets = jumpOffsets;
    }

    public int computeSize(int offset) {
        // Opcode, default and count take 9 bytes and each pair 8; at offset 0 the padding is 3, so
        // two pairs take 28 bytes.
        return 9 + padding(offset) + 8 * cases.length;
    }

    protected void parse(byte[] code, int offset) {
        // parse and write get the offset just past the opcode, so offset - 1 is the opcode's
        // position that padding expects.
        offset += padding(offset - 1);
        defaultOffset = read(code, offset, 4);
        cases = new int[read(code, offset + 4, 4)];
        jumpOffsets = new int[cases.length];
        for (int i = 0; i < cases.length; i++) {
            cases[i] = read(code, offset + 8 + 8 * i, 4);
            jumpOffsets[i] = read(code, offset + 12 + 8 * i, 4);
        }
    }

    protected void write(byte[] code, int offset) {
        // The padding bytes are written as zeros.
        put(code, offset, padding(offset - 1), 0);
        offset += padding(offset - 1);
        put(code, offset, 4, defaultOffset);
        put(code, offset + 4, 4, cases.length);
        for (int i = 0; i < cases.length; i++) {
            put(code, offset + 8 + 8 * i, 4, cases[i]);
            put(code, offset + 12 + 8 * i, 4, jumpOffsets[i]);
        }
    }

    @Override
    public void accept(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, InstructionVisitor visitor) {
        visitor.visitLookupSwitchInstruction(clazz, method, codeAttribute, offset, this);
    }

    @Override
    public String toString() {
        return super.toString() + " " + Arrays.toString(cases) + String.format(" default %+d", defaultOffset);
    }
}
