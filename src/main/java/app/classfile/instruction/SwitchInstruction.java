package app.classfile.instruction;

/**
 * A tableswitch or lookupswitch: offsets relative to its own opcode, its operands aligned to a
 * multiple of four bytes from the start of the code.
 */
public abstract class SwitchInstruction extends Instruction {

    public int defaultOffset;
    public int[] jumpOffsets;

    public Instruction resolve() {
        return this;
    }

    /**
     * The padding bytes after the opcode at the given offset.
     */
    static int padding(int offset) {
        return -(offset + 1) & 3;
    }
}
