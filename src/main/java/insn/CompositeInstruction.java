/*
 * Groups several instructions so they act as one in layout, resolution, visiting and emitting.
 * Each child is laid out in turn from the composite's starting offset. Children are resolved in
 * place, and visiting is forwarded to every child through the owning LabelVisitor. Writing emits
 * the children back to back, moving the position on by each child's size. Parse and write are
 * unsupported.
 */
package insn;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.CodeAttribute;
import app.classfile.instruction.Instruction;
import app.classfile.instruction.visitor.InstructionVisitor;

class CompositeInstruction extends Instruction {

    /**
     * resolve overwrites elements of this array in place.
     */
    private Instruction[] instructions;
    /**
     * The only visitor that accept allows, and the one passed to every child.
     */
    final LabelVisitor owner;

    CompositeInstruction(final LabelVisitor owner,
                         final Instruction[] instructions) {

        this.owner = owner;
        this.instructions = instructions;
    }

    @Override
    public int computeSize(final int offset) {

        // The running total starts at the absolute offset so each child is sized at its real
        // position; e.g. offset 10 with children of 3 and 2 bytes steps 10, 13, 15 and returns 5.
        int size = offset;

        for(int i = 0; i < this.instructions.length; ++i) {

            size += this.instructions[i].computeSize(size);
        }

        return size - offset;
    }

    @Override
    public Instruction resolve() {

        for(int i = 0; i < this.instructions.length; ++i) {

            this.instructions[i] = this.instructions[i].resolve();
        }

        return this;
    }

    @Override
    public void accept(final Clazz clazz,
                       final Method method,
                       final CodeAttribute codeAttribute,
                       final int offset,
                       final InstructionVisitor visitor) {

        // An identity check: even another LabelVisitor instance is refused.
        if (visitor != this.owner) {
            throw new UnsupportedOperationException("Unexpected visitor [" + visitor + "]");
        }

        for(int i = 0; i < this.instructions.length; ++i) {

            // Every child receives the composite's own offset, not one advanced past earlier
            // children.
            this.instructions[i].accept(clazz, method, codeAttribute, offset, this.owner);
        }
    }

    @Override
    public void emit(final byte[] code, final int offset) {

        int o = offset;

        for(Instruction insn : this.instructions) {
            insn.emit(code, o);
            // The size is recomputed after each emit to advance the write position; for label
            // children this call also records their offset again.
            o += insn.computeSize(o);
        }
    }

    @Override
    protected void parse(final byte[] code, final int offset) {

        throw new UnsupportedOperationException("Can't read composite instruction");
    }

    @Override
    protected void write(final byte[] code, final int offset) {

        throw new UnsupportedOperationException("Can't write composite instruction");
    }

    @Override
    public String toString() {

        final StringBuffer s = new StringBuffer();

        for(int i = 0; i < this.instructions.length; ++i) {

            // Every element, including the last, is followed by "; ".
            s.append(this.instructions[i].toString()).append("; ");
        }

        return s.toString();
    }
}
