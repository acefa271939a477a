/*
 * Accumulates instructions in order and returns itself from each call so calls chain. Each push
 * picks the shortest form for its value; when no short form fits, it adds the value as a constant
 * to the class's pool and loads it with ldc, ldc_w or ldc2_w.
 */
package app.classfile.insn;

import app.classfile.ProgramClass;
import app.classfile.constant.Constant;
import app.classfile.constant.DoubleConstant;
import app.classfile.constant.FloatConstant;
import app.classfile.constant.IntegerConstant;
import app.classfile.constant.LongConstant;
import app.classfile.instruction.ConstantInstruction;
import app.classfile.instruction.Instruction;
import app.classfile.instruction.SimpleInstruction;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a sequence of instructions for a program class, pushing each value in its shortest form
 * and adding the constants it loads to the class's pool.
 */
public class InstructionSequenceBuilder {

    private final ProgramClass programClass;
    private final List<Instruction> instructions = new ArrayList<>();

    public InstructionSequenceBuilder(ProgramClass programClass) {
        this.programClass = programClass;
    }

    /**
     * Example: 3 gives iconst_3, 100 fits a signed byte and gives bipush, 1000 fits a short and
     * gives sipush, and 40000 goes to the pool.
     */
    public InstructionSequenceBuilder pushInt(int value) {
        return value >= -1 && value <= 5 ? iconst(value)
            : value == (byte) value ? add(new SimpleInstruction((byte) 16, value)) // bipush
            : value == (short) value ? add(new SimpleInstruction((byte) 17, value)) // sipush
            : ldc(new IntegerConstant(value));
    }

    public InstructionSequenceBuilder pushLong(long value) {
        // Only 0 and 1 have their own opcode, 9 plus the value; any other long is loaded from the
        // pool.
        return value == 0 || value == 1 ? add(new SimpleInstruction((byte) (9 + value), (int) value)) // lconst_0, lconst_1
            : ldc(new LongConstant(value));
    }

    /**
     * NaN fails every test here, so it goes to the pool.
     */
    public InstructionSequenceBuilder pushFloat(float value) {
        // Float.compare keeps -0.0f apart from fconst_0.
        return Float.compare(value, 0f) == 0 || value == 1f || value == 2f
            ? add(new SimpleInstruction((byte) (11 + (int) value), (int) value)) // fconst_0..fconst_2
            : ldc(new FloatConstant(value));
    }

    public InstructionSequenceBuilder pushDouble(double value) {
        // Double.compare, as in pushFloat, sends -0.0 and NaN to the pool instead of dconst_0.
        return Double.compare(value, 0d) == 0 || value == 1d
            ? add(new SimpleInstruction((byte) (14 + (int) value), (int) value)) // dconst_0, dconst_1
            : ldc(new DoubleConstant(value));
    }

    public InstructionSequenceBuilder iconst(int value) {
        // Expects -1 to 5; -1 lands on opcode 2, iconst_m1, and 5 on 8.
        return add(new SimpleInstruction((byte) (3 + value), value)); // iconst_m1..iconst_5
    }

    public InstructionSequenceBuilder newarray(int arrayType) {
        // arrayType is newarray's one-byte element type code, as
        // InstructionUtil.arrayTypeFromPrimitiveType gives it.
        return add(new SimpleInstruction((byte) -68, arrayType)); // newarray
    }

    public InstructionSequenceBuilder dup() {
        return add(new SimpleInstruction((byte) 89));
    }

    public InstructionSequenceBuilder iastore() {
        return add(new SimpleInstruction((byte) 79));
    }

    public InstructionSequenceBuilder lastore() {
        return add(new SimpleInstruction((byte) 80));
    }

    public InstructionSequenceBuilder fastore() {
        return add(new SimpleInstruction((byte) 81));
    }

    public InstructionSequenceBuilder dastore() {
        return add(new SimpleInstruction((byte) 82));
    }

    public InstructionSequenceBuilder bastore() {
        return add(new SimpleInstruction((byte) 84));
    }

    public InstructionSequenceBuilder castore() {
        return add(new SimpleInstruction((byte) 85));
    }

    public InstructionSequenceBuilder sastore() {
        return add(new SimpleInstruction((byte) 86));
    }

    public Instruction[] instructions() {
        // Returns a new array each call; the builder keeps its list, so later calls extend the
        // same sequence.
        return instructions.toArray(new Instruction[0]);
    }

    private InstructionSequenceBuilder ldc(Constant constant) {
        // addConstant returns the index the constant takes in the pool, which decides between
        // ldc's one-byte and ldc_w's two-byte operand.
        int index = programClass.addConstant(constant);
        // Example: an int at index 300 gets ldc_w and one at index 40 gets ldc, while a long or
        // double always gets ldc2_w.
        int tag = constant.getTag();
        // ldc2_w for a long (5) or double (6), else ldc or ldc_w
        return add(new ConstantInstruction((byte) (tag == 5 || tag == 6 ? 20 : index < 256 ? 18 : 19), index));
    }

    private InstructionSequenceBuilder add(Instruction instruction) {
        instructions.add(instruction);
        return this;
    }
}
