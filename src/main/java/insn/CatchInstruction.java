/*
 * Marks the start of an exception handler with a zero-size pseudo-instruction. When a LabelVisitor
 * visits it, it hands an exception table entry for the protected range to an InstructionWriter on
 * the code attribute. The position comes from the label machinery inherited from LabelInstruction.
 * It writes no bytes, and asking it to parse or write raw code throws.
 */
package insn;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.CodeAttribute;
import app.classfile.attribute.ExceptionTableEntry;
import app.classfile.instruction.Instruction;
import app.classfile.instruction.visitor.InstructionVisitor;

class CatchInstruction extends LabelInstruction {

    /**
     * Start and end of the protected range; toString prints each with a label_ prefix when
     * LabelVisitor.isLabel accepts it.
     */
    private final int startLabel;
    private final int endLabel;
    /**
     * Passed through unchanged to the exception entry and printed after '#'.
     */
    private final int typeIndex;

    public CatchInstruction(final int index,
                            final int startLabel,
                            final int endLabel,
                            final int typeIndex) {

        super(index);

        this.startLabel = startLabel;
        this.endLabel = endLabel;
        this.typeIndex = typeIndex;
    }

    /**
     * LabelInstruction records the offset and reports zero bytes, so a catch takes up no space in
     * the code.
     */
    @Override
    public int computeSize(final int offset) {

        return super.computeSize(offset);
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

        // The visitor's class must be exactly LabelVisitor, so subclasses are rejected too.
        if (visitor.getClass() != LabelVisitor.class) {
            throw new UnsupportedOperationException("Unexpected visitor [" + visitor + "]");
        }

        // The entry's third value is this instruction's own label id, so the handler position is
        // the catch label itself and is resolved like any other label.
        new InstructionWriter(codeAttribute).visit(new ExceptionTableEntry(this.startLabel, this.endLabel, this.getLabelId(), this.typeIndex));
    }

    @Override
    public void emit(final byte[] code, final int offset) {

        // do nothing
    }

    @Override
    protected void parse(final byte[] code, final int offset) {

        throw new UnsupportedOperationException("Can't read catch instruction");
    }

    @Override
    protected void write(final byte[] code, final int offset) {

        throw new UnsupportedOperationException("Can't write catch instruction");
    }

    @Override
    public String toString() {

        return "catch "
                + (LabelVisitor.isLabel(this.startLabel)? "label_" : "") + this.startLabel + ", "
                + (LabelVisitor.isLabel(this.endLabel)? "label_" : "") + this.endLabel + ", "
                + "#" + this.typeIndex;
    }
}
