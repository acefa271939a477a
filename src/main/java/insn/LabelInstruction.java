/*
 * Represents a jump target as a zero-size pseudo-instruction. During layout, computeSize stores
 * the offset the label lands on. getLabelId tags the index with a flag bit so that label ids can
 * be told apart from plain offsets. Visiting is limited to LabelVisitor, emitting writes nothing,
 * and parsing or writing raw code throws.
 */
package insn;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.CodeAttribute;
import app.classfile.instruction.Instruction;
import app.classfile.instruction.visitor.InstructionVisitor;

public class LabelInstruction extends Instruction {

    protected final int index;
    /**
     * Set by each computeSize call, so it holds the position from the most recent layout pass.
     */
    int offset;

    public LabelInstruction(final int index) {

        this.index = index;
    }

    @Override
    public int computeSize(final int offset) {

        // Side effect of sizing: remembers where the label sits, and returns 0 because the label
        // adds no bytes.
        this.offset = offset;

        return 0;
    }

    @Override
    public Instruction resolve() {

        return this;
    }

    @Override
    public void accept(final Clazz clazz,
                       final Method method,
                       final CodeAttribute codeAttribute,
                       final int offset,
                       final InstructionVisitor visitor) {

        // Accepts only a visitor of class exactly LabelVisitor and otherwise does nothing.
        if (visitor.getClass() != LabelVisitor.class) {
            throw new UnsupportedOperationException("Unexpected visitor [" + visitor + "]");
        }
    }

    @Override
    public void emit(final byte[] code, final int offset) {

        // do nothing
    }

    @Override
    protected void parse(final byte[] code, final int offset) {

        throw new UnsupportedOperationException("Can't read label instruction");
    }

    @Override
    protected void write(final byte[] code, final int offset) {

        throw new UnsupportedOperationException("Can't write label instruction");
    }

    /**
     * For example, index 5 gives 0x20000005; an index that already has that bit set is returned
     * unchanged.
     */
    public int getLabelId() {

        // flag bit marks the value as a label id rather than a plain offset
        return 0x20000000 | this.index;
    }

    @Override
    public String toString() {

        return "label_" + this.getLabelId();
    }
}
