package app.stack.fixer;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.ProgramClass;
import app.classfile.attribute.Attribute;
import app.classfile.attribute.CodeAttribute;
import app.classfile.attribute.visitor.AttributeVisitor;
import app.classfile.instruction.ConstantInstruction;
import app.classfile.instruction.Instruction;
import app.classfile.instruction.SimpleInstruction;
import app.classfile.instruction.visitor.InstructionVisitor;
import app.evaluation.ValueStack;
import insn.LabelVisitor;

import java.util.Arrays;

/**
 * Removes the instructions of a method's code whose results nothing needs, keeping the stack
 * consistent with pops of unused results and rewritten dup and swap instructions. Calls whose
 * target never uses its receiver are passed on to an optional visitor.
 */
public class CodeShrinker implements AttributeVisitor {

    // iconst_0, lconst_0, fconst_0, dconst_0 and aconst_null, by computational type
    private static final byte[] PUSH_OPCODES = {3, 9, 11, 14, 1};

    final UsageMarker usageMarker = new UsageMarker();
    final LabelVisitor codeEditor = new LabelVisitor();
    final InstructionVisitor deletedInstructionVisitor;
    private final InstructionVisitor unusedReceiverVisitor;
    private final InvokeCallTracker invokeCallTracker = new InvokeCallTracker(this);
    private final DupSwapFixer dupSwapFixer = new DupSwapFixer(this);

    /**
     * Both visitors may be null. The deleted-instruction visitor gets only the offset of each
     * deleted instruction.
     */
    public CodeShrinker(InstructionVisitor unusedReceiverVisitor, InstructionVisitor deletedInstructionVisitor) {
        this.unusedReceiverVisitor = unusedReceiverVisitor;
        this.deletedInstructionVisitor = deletedInstructionVisitor;
    }

    @Override
    public void visitAnyAttribute(Clazz clazz, Attribute attribute) {}

    @Override
    public void visitCodeAttribute(Clazz clazz, Method method, CodeAttribute codeAttribute) {
        codeEditor.reset(codeAttribute.codeLength);
        usageMarker.visitCodeAttribute(clazz, method, codeAttribute);
        codeAttribute.instructionsAccept(clazz, method, invokeCallTracker);
        codeAttribute.instructionsAccept(clazz, method, dupSwapFixer);
        codeAttribute.instructionsAccept(clazz, method, (c, m, a, offset, instruction) -> {
            if (!usageMarker.isInstructionNecessary(offset)) {
                codeEditor.deleteInstruction(offset);
                if (deletedInstructionVisitor != null) {
                    deletedInstructionVisitor.visitSimpleInstruction(null, null, null, offset, null);
                }
            }
        });
        if (codeEditor.isModified()) {
            codeEditor.visitCodeAttribute(clazz, method, codeAttribute);
        }
    }

    void handleUnusedReceiver(ProgramClass programClass, int offset, ConstantInstruction constantInstruction) {
        if (unusedReceiverVisitor != null) {
            unusedReceiverVisitor.visitConstantInstruction(programClass, null, null, offset, constantInstruction);
        }
    }

    /**
     * Pops the given number of slots, with pop2 for a long or double: the inputs of the
     * instruction, or its results when inserted after it.
     */
    void insertPopInstructions(int offset, boolean replace, boolean before, int slots) {
        ValueStack stack = replace || before ? usageMarker.getStackBefore(offset) : usageMarker.getStackAfter(offset);
        Instruction[] pops = new Instruction[slots];
        int count = 0;
        for (int index = 0; index < slots; index++) {
            boolean category2 = stack.getTop(index).isCategory2();
            pops[count++] = new SimpleInstruction((byte) (category2 ? 88 : 87));
            if (category2) {
                index++;
            }
        }
        insert(offset, replace, before, Arrays.copyOf(pops, count));
    }

    void insertPushInstructions(int offset, boolean replace, boolean before, int computationalType) {
        insert(offset, replace, before, new SimpleInstruction(PUSH_OPCODES[computationalType]));
    }

    /**
     * With replace the instruction is deleted and the new ones stand in its place, in call order.
     */
    private void insert(int offset, boolean replace, boolean before, Instruction... instructions) {
        if (replace || before) {
            codeEditor.insertBeforeInstruction(offset, instructions);
        } else {
            codeEditor.insertAfterInstruction(offset, instructions);
        }
        if (replace) {
            codeEditor.deleteInstruction(offset);
        }
    }
}
