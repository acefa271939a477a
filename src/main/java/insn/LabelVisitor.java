/*
 * Edits recorded by the replace, insert and delete methods are keyed by old offsets and only
 * applied when this visitor reaches a code attribute. visitCodeAttribute first walks the old code
 * to build the new instruction list and a table from old offsets to new ones. It then walks that
 * list again with itself as the visitor, so branch and switch targets are rewritten before each
 * instruction is written, and finally remaps the exception table. Call reset before recording
 * edits for another method, because the maps keep every edit until then.
 */
package insn;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.Attribute;
import app.classfile.attribute.CodeAttribute;
import app.classfile.attribute.ExceptionTableEntry;
import app.classfile.attribute.visitor.AttributeVisitor;
import app.classfile.instruction.BranchInstruction;
import app.classfile.instruction.Instruction;
import app.classfile.instruction.SwitchInstruction;
import app.classfile.instruction.visitor.InstructionVisitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The code editor: collects edits keyed by old offsets, then lays the code out again. New code may
 * hold labels, catch entries and branches to label ids or to offsets relative to its old offset.
 */
public class LabelVisitor implements InstructionVisitor, AttributeVisitor {

    /**
     * A later replaceInstruction at the same offset overwrites the earlier one, while before and
     * after lists keep every insertion in call order.
     */
    private final Map<Integer, Instruction> replacements = new HashMap<>();
    private final Map<Integer, List<Instruction>> before = new HashMap<>();
    private final Map<Integer, List<Instruction>> after = new HashMap<>();
    /**
     * Deletion wins over a replacement at the same offset, but insertions before and after a
     * deleted offset are still emitted.
     */
    private final Set<Integer> deleted = new HashSet<>();
    private final Map<Integer, LabelInstruction> labels = new HashMap<>();
    private boolean modified;

    // New offset of each old instruction offset, and of the old code length.
    private int[] newOffsets;
    // New offset of the next instruction visited while the targets are laid out.
    private int newOffset;

    /**
     * newOffsets is not cleared here; the next visitCodeAttribute builds a new table.
     */
    public void reset(int codeLength) {
        replacements.clear();
        before.clear();
        after.clear();
        deleted.clear();
        labels.clear();
        modified = false;
    }

    public boolean isModified() {
        return modified;
    }

    // Label ids have the top three bits 001, which no offset, negative or not, has.
    public static boolean isLabel(int offset) {
        return (offset & 0xE0000000) == 0x20000000;
    }

    // Adds a catch entry from startLabel to endLabel (label ids or old offsets), handled here.
    public static LabelInstruction catchInstruction(int index, int startLabel, int endLabel, int typeIndex) {
        return new CatchInstruction(index, startLabel, endLabel, typeIndex);
    }

    public void replaceInstruction(int offset, Instruction instruction) {
        replaceInstruction(offset, new Instruction[] {instruction});
    }

    public void replaceInstruction(int offset, Instruction[] instructions) {
        replacements.put(offset, composite(instructions));
    }

    public void insertBeforeInstruction(int offset, Instruction... instructions) {
        before.computeIfAbsent(offset, key -> new ArrayList<>()).add(composite(instructions));
    }

    public void insertAfterInstruction(int offset, Instruction... instructions) {
        after.computeIfAbsent(offset, key -> new ArrayList<>()).add(composite(instructions));
    }

    public void deleteInstruction(int offset) {
        deleted.add(offset);
        modified = true;
    }

    /**
     * Sets modified even when the offset was never deleted.
     */
    public void undeleteInstruction(int offset) {
        deleted.remove(offset);
        modified = true;
    }

    private Instruction composite(Instruction[] instructions) {
        for (Instruction instruction : instructions) {
            if (instruction instanceof LabelInstruction label) {
                // remap later finds labels by id in this map, so a label id must appear in some
                // inserted or replacing instruction before it is used as a target; a later label
                // with the same id overwrites the earlier one.
                labels.put(label.getLabelId(), label);
            }
        }
        modified = true;
        return new CompositeInstruction(this, instructions);
    }

    @Override
    public void visitAnyAttribute(Clazz clazz, Attribute attribute) {}

    @Override
    public void visitCodeAttribute(Clazz clazz, Method method, CodeAttribute codeAttribute) {
        // Lay out the new code; sizing records each label's new offset.
        List<Instruction> instructions = new ArrayList<>();
        List<Integer> oldOffsets = new ArrayList<>();
        newOffsets = new int[codeAttribute.codeLength + 1];
        int newLength = 0;
        for (int offset = 0; offset < codeAttribute.codeLength; ) {
            Instruction instruction = Instruction.create(codeAttribute.code, offset);
            // Recorded before adding the inserted-before code, so branches and exception ranges
            // that name this old offset land on that inserted code.
            newOffsets[offset] = newLength;
            // Copies the stored list so adding to it changes neither the map nor the immutable
            // empty default.
            List<Instruction> here = new ArrayList<>(before.getOrDefault(offset, List.of()));
            if (!deleted.contains(offset)) {
                here.add(replacements.getOrDefault(offset, instruction));
            }
            here.addAll(after.getOrDefault(offset, List.of()));
            for (Instruction newInstruction : here) {
                instructions.add(newInstruction);
                oldOffsets.add(offset);
                // Sized at the new position because a switch's padding depends on where it starts.
                newLength += newInstruction.computeSize(newLength);
            }
            // The old instruction's size at its old offset drives the walk, whether it was
            // replaced or deleted.
            offset += instruction.computeSize(offset);
        }
        // This entry maps an exclusive end equal to the old code length to the new end.
        newOffsets[codeAttribute.codeLength] = newLength;

        // Visit with the old offsets to set the targets, then write each instruction.
        byte[] code = new byte[newLength];
        newOffset = 0;
        for (int index = 0; index < instructions.size(); index++) {
            // Saved first because accept advances newOffset past the instruction.
            int start = newOffset;
            // Passing the old offset lets relative targets be resolved against the old layout.
            instructions.get(index).accept(clazz, method, codeAttribute, oldOffsets.get(index), this);
            instructions.get(index).emit(code, start);
        }

        // Ranges and handlers name old offsets or label ids; an exclusive end maps to the first
        // new instruction emitted for that old offset.
        for (ExceptionTableEntry entry : codeAttribute.exceptionTable) {
            entry.startPC = remap(entry.startPC);
            entry.endPC = remap(entry.endPC);
            entry.handlerPC = remap(entry.handlerPC);
        }
        codeAttribute.code = code;
        codeAttribute.codeLength = newLength;
    }

    private int remap(int labelOrOldOffset) {
        // Old offsets must be instruction starts or the code length, the only entries the layout
        // pass fills.
        return isLabel(labelOrOldOffset) ? labels.get(labelOrOldOffset).offset : newOffsets[labelOrOldOffset];
    }

    private int target(int oldOffset, int target) {
        // For example, ifeq at old offset 1 with +6 targets old 7; if old 7 now sits at 12 and the
        // ifeq at 1, the result is +11.
        return remap(isLabel(target) ? target : oldOffset + target) - newOffset;
    }

    @Override
    public void visitAnyInstruction(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, Instruction instruction) {
        // Advanced by the size at the new position, as in the layout pass, so both passes agree on
        // every offset.
        newOffset += instruction.computeSize(newOffset);
    }

    @Override
    public void visitBranchInstruction(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, BranchInstruction instruction) {
        instruction.branchOffset = target(offset, instruction.branchOffset);
        visitAnyInstruction(clazz, method, codeAttribute, offset, instruction);
    }

    @Override
    public void visitAnySwitchInstruction(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, SwitchInstruction instruction) {
        // Every target is relative to the switch's own start, so all of them are computed before
        // newOffset moves on.
        instruction.defaultOffset = target(offset, instruction.defaultOffset);
        for (int index = 0; index < instruction.jumpOffsets.length; index++) {
            instruction.jumpOffsets[index] = target(offset, instruction.jumpOffsets[index]);
        }
        visitAnyInstruction(clazz, method, codeAttribute, offset, instruction);
    }
}
