package app.stack.fixer;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.Attribute;
import app.classfile.attribute.CodeAttribute;
import app.classfile.attribute.ExceptionTableEntry;
import app.classfile.attribute.visitor.AttributeVisitor;
import app.classfile.instruction.Instruction;
import app.classfile.instruction.VariableInstruction;
import app.evaluation.StackEvaluator;
import app.evaluation.ValueStack;

import java.util.Arrays;
import java.util.BitSet;

/**
 * Marks the instructions of a method's code that are necessary and the stack entries that must
 * stay. An entry is needed when a necessary instruction pops it, or a needed dup or swap output
 * copies it; its producers are then necessary. Stack indices count slots from the bottom.
 */
class UsageMarker implements AttributeVisitor {

    private final StackEvaluator evaluator = new StackEvaluator();
    private Clazz clazz;
    private Instruction[] instructions;
    private boolean[] necessary;
    // For each producer, the stack slots of its pushes that are needed. The producers past the code
    // are the exceptions caught on entering handlers, always needed.
    private BitSet[] needed;
    private boolean changed;

    @Override
    public void visitAnyAttribute(Clazz clazz, Attribute attribute) {}

    @Override
    public void visitCodeAttribute(Clazz clazz, Method method, CodeAttribute codeAttribute) {
        this.clazz = clazz;
        evaluator.visitCodeAttribute(clazz, method, codeAttribute);
        int codeLength = codeAttribute.codeLength;
        instructions = new Instruction[codeLength];
        codeAttribute.instructionsAccept(clazz, method, (c, m, a, offset, instruction) -> instructions[offset] = instruction);
        necessary = new boolean[codeLength];
        needed = new BitSet[2 * codeLength];
        Arrays.setAll(needed, index -> new BitSet());
        for (ExceptionTableEntry entry : codeAttribute.exceptionTable) {
            needed[codeLength + entry.handlerPC].set(0);
        }
        for (int offset = 0; offset < codeLength; offset++) {
            necessary[offset] = getStackBefore(offset) != null && !isSimple(instructions[offset].opcode & 0xff);
        }
        do {
            changed = false;
            for (int offset = 0; offset < codeLength; offset++) {
                if (getStackBefore(offset) != null) {
                    markInstruction(offset);
                }
            }
            for (int offset = 0; offset < codeLength; offset++) {
                if (!needed[offset].isEmpty() && !necessary[offset]) {
                    necessary[offset] = true;
                    changed = true;
                }
            }
        } while (changed);
    }

    /**
     * Nop, constant pushes, local loads and stores, pop, dup and swap, arithmetic that cannot
     * throw (all but idiv, ldiv, irem, lrem), iinc, conversions and compares are not necessary by
     * themselves.
     */
    private static boolean isSimple(int opcode) {
        return opcode <= 45 || opcode >= 54 && opcode <= 78
            || opcode >= 87 && opcode <= 152 && (opcode < 108 || opcode > 113 || opcode == 110 || opcode == 111);
    }

    private void markInstruction(int offset) {
        Instruction instruction = instructions[offset];
        int opcode = instruction.opcode & 0xff;
        ValueStack before = getStackBefore(offset);
        ValueStack after = getStackAfter(offset);
        int base = before.size() - instruction.stackPopCount(clazz);
        if (opcode >= 89 && opcode <= 95) {
            // A needed output needs the input it copies; dup2_x1 and dup2_x2 move their pairs
            // (the bottom and top two outputs) as units.
            String copies = StackEvaluator.DUP_SWAP_COPIES[opcode - 89];
            int push = copies.length();
            for (int index = 0; index < push; index++) {
                int mate = opcode < 93 || opcode == 95 ? index : index < 2 ? 1 - index : index >= push - 2 ? 2 * push - 3 - index : index;
                if (needed[offset].get(base + index) || needed[offset].get(base + mate)) {
                    changed |= !needed[offset].get(base + index);
                    needed[offset].set(base + index);
                    markEntry(before, base + copies.charAt(index) - '0');
                }
            }
        } else if (necessary[offset]) {
            for (int index = base; index < before.size(); index++) {
                markEntry(before, index);
            }
            // A necessary load, iinc or ret needs the stores it reads.
            if (instruction instanceof VariableInstruction variable && (opcode < 54 || opcode > 78)) {
                evaluator.getLocalProducers(offset, variable.variableIndex).stream().forEach(producer -> {
                    changed |= !necessary[producer];
                    necessary[producer] = true;
                });
            }
        }
        // Where one producer of an entry is needed, the others must push it too.
        for (int index = 0; index < before.size(); index++) {
            if (isPresent(before, index)) {
                markEntry(before, index);
            }
        }
        for (int index = 0; index < after.size(); index++) {
            if (isPresent(after, index)) {
                markEntry(after, index);
            }
        }
    }

    private void markEntry(ValueStack stack, int index) {
        stack.getProducers(index).stream().forEach(producer -> {
            changed |= !needed[producer].get(index);
            needed[producer].set(index);
        });
    }

    private boolean isPresent(ValueStack stack, int index) {
        return stack.getProducers(index).stream().anyMatch(producer -> needed[producer].get(index));
    }

    boolean isInstructionNecessary(int offset) {
        return necessary[offset];
    }

    /**
     * Whether an instruction that is not necessary still pops entries that stay. Its own pushes
     * never stay, as the producers of needed entries are necessary.
     */
    boolean isPushPopNecessary(int offset) {
        ValueStack before = getStackBefore(offset);
        if (necessary[offset] || before == null) {
            return false;
        }
        for (int index = before.size() - instructions[offset].stackPopCount(clazz); index < before.size(); index++) {
            if (isPresent(before, index)) {
                return true;
            }
        }
        return false;
    }

    boolean isStackEntryPresentBefore(int offset, int index) {
        return isPresent(getStackBefore(offset), index);
    }

    boolean isStackEntryPresentAfter(int offset, int index) {
        return isPresent(getStackAfter(offset), index);
    }

    boolean isStackEntriesPresentBefore(int offset, int index1, int index2) {
        return isStackEntryPresentBefore(offset, index1) && isStackEntryPresentBefore(offset, index2);
    }

    boolean isStackEntriesPresentAfter(int offset, int index1, int index2) {
        return isStackEntryPresentAfter(offset, index1) && isStackEntryPresentAfter(offset, index2);
    }

    /**
     * No entry is simplified here: every input of a necessary instruction is kept.
     */
    boolean isStackEntrySimplifiedBefore(int offset, int index) {
        return false;
    }

    ValueStack getStackBefore(int offset) {
        return evaluator.getStackBefore(offset);
    }

    ValueStack getStackAfter(int offset) {
        return evaluator.getStackAfter(offset);
    }
}
