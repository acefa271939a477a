package app.evaluation;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.Attribute;
import app.classfile.attribute.CodeAttribute;
import app.classfile.attribute.ExceptionTableEntry;
import app.classfile.attribute.visitor.AttributeVisitor;
import app.classfile.instruction.BranchInstruction;
import app.classfile.instruction.ConstantInstruction;
import app.classfile.instruction.Instruction;
import app.classfile.instruction.SwitchInstruction;
import app.classfile.instruction.VariableInstruction;
import app.evaluation.value.Value;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Deque;
import java.util.List;

/**
 * Simulates a method's code over branches, switches, subroutines and exception handlers. It gives
 * the stack before and after each reachable instruction, with the instructions that pushed each
 * slot, and the stores (or iincs) whose value each local variable may hold before an instruction.
 */
public class StackEvaluator implements AttributeVisitor {

    /**
     * For each dup or swap (89-95), the popped slot that each pushed slot copies, bottom first.
     */
    public static final String[] DUP_SWAP_COPIES = {"00", "101", "2012", "0101", "12012", "230123", "10"};

    // The type each opcode pushes: I, J, F, D, A; C from the ldc constant, M from the field or
    // method descriptor; - for none or, for dup and swap, copies.
    private static final String PUSH_TYPES =
        "-AIIIIIIIJJFFFDDIICCC"                      // 0-20 nop, constants, ldc
        + "IJFDAIIIIJJJJFFFFDDDDAAAA" + "IJFDAIII"   // 21-53 loads, array loads
        + "-".repeat(42)                             // 54-95 stores, pops, dups, swap
        + "IJFD".repeat(6) + "IJ".repeat(6) + "-"    // 96-132 arithmetic, iinc
        + "JFDIFDIJDIJFIIIIIIII"                     // 133-152 conversions, compares
        + "-".repeat(15) + "A" + "-".repeat(9)       // 153-177 branches, jsr, switches, returns
        + "M-M-MMMMMAAAI-AI---A---A";                // 178-201 fields, invokes, objects

    private ValueStack[] stacksBefore;
    private ValueStack[] stacksAfter;
    private BitSet[][] localsBefore;
    private final Deque<Integer> work = new ArrayDeque<>();

    @Override
    public void visitAnyAttribute(Clazz clazz, Attribute attribute) {}

    @Override
    public void visitCodeAttribute(Clazz clazz, Method method, CodeAttribute codeAttribute) {
        int codeLength = codeAttribute.codeLength;
        Instruction[] instructions = new Instruction[codeLength];
        stacksBefore = new ValueStack[codeLength];
        stacksAfter = new ValueStack[codeLength];
        localsBefore = new BitSet[codeLength][];
        // A ret goes back to the instruction after each jsr.
        List<Integer> returnOffsets = new ArrayList<>();
        for (int offset = 0; offset < codeLength; ) {
            Instruction instruction = Instruction.create(codeAttribute.code, offset);
            instructions[offset] = instruction;
            offset += instruction.computeSize(offset);
            if (instruction.canonicalOpcode() == -88) {
                returnOffsets.add(offset);
            }
        }

        BitSet[] parameters = new BitSet[codeAttribute.maxLocals];
        Arrays.setAll(parameters, index -> new BitSet());
        merge(0, new Value[0], new BitSet[0], parameters);
        while (!work.isEmpty()) {
            int offset = work.pop();
            Instruction instruction = instructions[offset];
            int opcode = instruction.opcode & 0xff;
            ValueStack before = stacksBefore[offset];
            int base = before.size() - instruction.stackPopCount(clazz);
            int push = instruction.stackPushCount(clazz);
            Value[] values = Arrays.copyOf(before.values, base + push);
            BitSet[] producers = Arrays.copyOf(before.producers, base + push);
            for (int index = 0; index < push; index++) {
                values[base + index] = opcode >= 89 && opcode <= 95
                    ? before.values[base + DUP_SWAP_COPIES[opcode - 89].charAt(index) - '0']
                    : pushedValue(clazz, instruction, opcode);
                producers[base + index] = new BitSet();
                producers[base + index].set(offset);
            }
            stacksAfter[offset] = new ValueStack(values, producers);

            BitSet[] locals = localsBefore[offset].clone();
            // stores and iinc
            if (instruction instanceof VariableInstruction variable && (opcode >= 54 && opcode <= 78 || opcode == 132)) {
                locals[variable.variableIndex] = new BitSet();
                locals[variable.variableIndex].set(offset);
            }
            if (instruction instanceof BranchInstruction branch) {
                merge(offset + branch.branchOffset, values, producers, locals);
            } else if (instruction instanceof SwitchInstruction switchInstruction) {
                merge(offset + switchInstruction.defaultOffset, values, producers, locals);
                for (int jumpOffset : switchInstruction.jumpOffsets) {
                    merge(offset + jumpOffset, values, producers, locals);
                }
            } else if (opcode == 169) {
                for (int returnOffset : returnOffsets) {
                    merge(returnOffset, values, producers, locals);
                }
            }
            // All but goto, jsr, ret, switches, returns and athrow go on to the next instruction.
            if (!(opcode >= 167 && opcode <= 177 || opcode == 191 || opcode >= 200)) {
                merge(offset + instruction.computeSize(offset), values, producers, locals);
            }
            for (ExceptionTableEntry entry : codeAttribute.exceptionTable) {
                if (entry.startPC <= offset && offset < entry.endPC) {
                    BitSet caught = new BitSet();
                    caught.set(codeLength + entry.handlerPC);
                    merge(entry.handlerPC, new Value[] {Value.REFERENCE}, new BitSet[] {caught}, localsBefore[offset]);
                }
            }
        }
    }

    /**
     * The stack before the instruction at this offset, null where the code is unreachable.
     */
    public ValueStack getStackBefore(int offset) {
        return stacksBefore[offset];
    }

    public ValueStack getStackAfter(int offset) {
        return stacksAfter[offset];
    }

    /**
     * The offsets of the stores and iincs whose value the local variable may hold before the
     * instruction at this offset; none for a value the method was given.
     */
    public BitSet getLocalProducers(int offset, int variableIndex) {
        return localsBefore[offset][variableIndex];
    }

    private void merge(int offset, Value[] values, BitSet[] producers, BitSet[] locals) {
        if (stacksBefore[offset] == null) {
            stacksBefore[offset] = new ValueStack(values.clone(), copy(producers));
            localsBefore[offset] = copy(locals);
            work.push(offset);
        } else if (or(stacksBefore[offset].producers, producers) | or(localsBefore[offset], locals)) {
            work.push(offset);
        }
    }

    private static BitSet[] copy(BitSet[] sets) {
        BitSet[] copy = new BitSet[sets.length];
        Arrays.setAll(copy, index -> (BitSet) sets[index].clone());
        return copy;
    }

    private static boolean or(BitSet[] sets, BitSet[] added) {
        boolean changed = false;
        for (int index = 0; index < sets.length; index++) {
            int count = sets[index].cardinality();
            sets[index].or(added[index]);
            changed |= sets[index].cardinality() != count;
        }
        return changed;
    }

    private static Value pushedValue(Clazz clazz, Instruction instruction, int opcode) {
        char type = PUSH_TYPES.charAt(opcode);
        if (type == 'C') {
            int tag = clazz.getTag(((ConstantInstruction) instruction).constantIndex);
            type = tag >= 3 && tag <= 6 ? "IFJD".charAt(tag - 3) : 'A';
        } else if (type == 'M') {
            String descriptor = ((ConstantInstruction) instruction).getDescriptor(clazz);
            // a field's type, or a method's result
            type = descriptor.charAt(descriptor.indexOf(')') + 1);
        }
        int index = "IJFD".indexOf(type);
        return index >= 0 ? Value.values()[index] : "BCSZ".indexOf(type) >= 0 ? Value.INT : Value.REFERENCE;
    }
}
