/*
 * Rewrites a method's code after a usage analysis has decided which instructions and which operand
 * stack entries survive, so that what remains keeps the stack balanced. Each visit asks the
 * shrinker's usageMarker whether the instruction at an offset is necessary and which stack entries
 * before and after it are present. Necessary dup and swap instructions get a replacement from a
 * per-opcode decision tree. Branches and switches whose popped top entry is gone become gotos.
 * Other instructions get pop or push instructions inserted around them, and every edit is made
 * through the shrinker's codeEditor at the visited offset.
 */
package app.stack.fixer;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.CodeAttribute;
import app.classfile.instruction.BranchInstruction;
import app.classfile.instruction.Instruction;
import app.classfile.instruction.SimpleInstruction;
import app.classfile.instruction.SwitchInstruction;
import app.classfile.instruction.visitor.InstructionVisitor;
import app.evaluation.ValueStack;
import app.evaluation.value.Value;

/**
 * Each visit method works on a single offset and reads the stack states and presence flags for it
 * from the usage marker, so that analysis has to be complete before these visits run.
 */
class DupSwapFixer extends app.match.AbstractVisitor implements InstructionVisitor {

    /**
     * Shared context: usageMarker answers the analysis queries, codeEditor takes the edits, and
     * the shrinker also supplies the pop/push insertion helpers and an optional
     * deletedInstructionVisitor.
     */
    final CodeShrinker shrinker;

    DupSwapFixer(final CodeShrinker shrinker) {
        super();
        this.shrinker = shrinker;
    }

    /**
     * Chooses what a kept dup2 becomes from its two input slots (topBefore, topBefore - 1) and
     * four output slots (topAfter down to topAfter - 3). 92, the opcode that dispatches here,
     * keeps it, 0 deletes it, and wider values are packed sequences. Example: topAfter - 3 and
     * topAfter - 2 present with both top copies absent takes the after2, !after1, !after0 path and
     * returns 0, so the instruction is deleted.
     */
    private int computeDup2(final int offset, final int topBefore, final int topAfter) {
        final boolean before0 = this.shrinker.usageMarker.isStackEntryPresentBefore(offset, topBefore);
        final boolean before1 = this.shrinker.usageMarker.isStackEntryPresentBefore(offset, topBefore - 1);
        final boolean after0 = this.shrinker.usageMarker.isStackEntryPresentAfter(offset, topAfter);
        final boolean after1 = this.shrinker.usageMarker.isStackEntryPresentAfter(offset, topAfter - 1);
        final boolean after2 = this.shrinker.usageMarker.isStackEntryPresentAfter(offset, topAfter - 2);
        int result;
        // The deepest output slot, topAfter - 3, is the first split of the tree and is queried
        // inline rather than stored like the other flags.
        if (this.shrinker.usageMarker.isStackEntryPresentAfter(offset, topAfter - 3)) {
            if (after2) {
                if (after1) {
                    if (after0) {
                        result = 92;
                    }
                    else {
                        result = 23135;
                    }
                }
                else {
                    result = 0;
                    if (!after0) {
                        return result;
                    }
                    result = 89;
                }
            }
            else if (!after1) {
                result = 0;
                if (!after0 && before0) {
                    result = 87;
                }
            }
            else if (after0) {
                result = 6249055;
            }
            else if (before0) {
                result = 22871;
            }
            else {
                result = 89;
            }
        }
        else if (after2) {
            if (after1) {
                if (after0) {
                    result = 90;
                }
                else {
                    result = 95;
                }
            }
            else if (before1) {
                if (after0) {
                    result = 5855071;
                }
                else {
                    result = 22367;
                }
            }
            else {
                result = 0;
                if (after0) {
                    result = 89;
                }
            }
        }
        else if (after1) {
            result = 0;
            if (!after0) {
                if (before0) {
                    result = 87;
                }
            }
        }
        else if (before1) {
            if (after0) {
                result = 22367;
            }
            else if (before0) {
                result = 88;
            }
            else {
                result = 87;
            }
        }
        else {
            result = 0;
            if (!after0 && before0) {
                result = 87;
            }
        }
        return result;
    }

    /**
     * Same scheme as computeDup2 for opcode 93. The top two entries are tested together as a pair
     * through isStackEntriesPresentBefore/After, and so are the two deepest outputs (topAfter - 3,
     * topAfter - 4). Only topAfter - 2 and the input under the pair are tested singly.
     */
    private int computeDup2X1(final int offset, final int topBefore, final int topAfter) {
        final boolean before01 = this.shrinker.usageMarker.isStackEntriesPresentBefore(offset, topBefore, topBefore - 1);
        final boolean before2 = this.shrinker.usageMarker.isStackEntryPresentBefore(offset, topBefore - 2);
        final boolean after01 = this.shrinker.usageMarker.isStackEntriesPresentAfter(offset, topAfter, topAfter - 1);
        final boolean after2 = this.shrinker.usageMarker.isStackEntryPresentAfter(offset, topAfter - 2);
        final boolean after34 = this.shrinker.usageMarker.isStackEntriesPresentAfter(offset, topAfter - 3, topAfter - 4);
        if (after2) {
            if (after34) {
                if (after01) {
                    return 93;
                }
                return 22621;
            }
            if (!after01) {
                if (before01) {
                    return 88;
                }
                return 0;
            }
        }
        else if (before2) {
            if (after34) {
                if (after01) {
                    // -1 marks a combination with no replacement; visitSimpleInstruction turns it into
                    // an UnsupportedOperationException.
                    return -1;
                }
                return 5724253;
            }
            else {
                if (after01) {
                    return 5724253;
                }
                if (before01) {
                    return 22360;
                }
                return 87;
            }
        }
        else {
            if (after34) {
                if (after01) {
                    return 92;
                }
                return 0;
            }
            if (!after01 && before01) {
                return 88;
            }
            return 0;
        }
        // Reached only when topAfter - 2 is present, the deepest output pair is absent and the top
        // pair is present; 0 then deletes the instruction.
        return 0;
    }

    /**
     * Opcode 94 variant: pairs for the top two inputs and the two deepest outputs, single flags
     * for the middle entries at index 2 and 3. Every -1 result has the top output pair present
     * while topAfter - 2 or topAfter - 3 is absent. visitSimpleInstruction rejects those results
     * with an exception.
     */
    private int computeDup2X2(final int offset, final int topBefore, final int topAfter) {
        final boolean before01 = this.shrinker.usageMarker.isStackEntriesPresentBefore(offset, topBefore, topBefore - 1);
        final boolean before2 = this.shrinker.usageMarker.isStackEntryPresentBefore(offset, topBefore - 2);
        final boolean before3 = this.shrinker.usageMarker.isStackEntryPresentBefore(offset, topBefore - 3);
        final boolean after01 = this.shrinker.usageMarker.isStackEntriesPresentAfter(offset, topAfter, topAfter - 1);
        final boolean after2 = this.shrinker.usageMarker.isStackEntryPresentAfter(offset, topAfter - 2);
        final boolean after3 = this.shrinker.usageMarker.isStackEntryPresentAfter(offset, topAfter - 3);
        final boolean after45 = this.shrinker.usageMarker.isStackEntriesPresentAfter(offset, topAfter - 4, topAfter - 5);
        if (after2) {
            if (after3) {
                if (after45) {
                    if (after01) {
                        return 94;
                    }
                    return 22622;
                }
                else if (!after01) {
                    if (before01) {
                        return 88;
                    }
                    return 0;
                }
            }
            else if (before3) {
                if (after45) {
                    if (after01) {
                        return -1;
                    }
                    return 1465866334;
                }
                else {
                    if (after01) {
                        return -1;
                    }
                    if (before01) {
                        return 5726040;
                    }
                    return 22367;
                }
            }
            else {
                if (after45) {
                    if (after01) {
                        return 93;
                    }
                    return 22621;
                }
                if (!after01) {
                    if (before01) {
                        return 88;
                    }
                    return 0;
                }
            }
        }
        else if (before2) {
            if (after3) {
                if (after45) {
                    if (after01) {
                        return -1;
                    }
                    return 5724254;
                }
                else if (after01) {
                    return 5724253;
                }
                else {
                    if (before01) {
                        return 22360;
                    }
                    return 87;
                }
            }
            else if (before3) {
                if (after45) {
                    if (after01) {
                        return -1;
                    }
                    return 5789790;
                }
                else {
                    if (after01) {
                        return 5789790;
                    }
                    if (before01) {
                        return 22616;
                    }
                    return 88;
                }
            }
            else {
                if (after45) {
                    if (after01) {
                        return -1;
                    }
                    return 5724253;
                }
                if (after01) {
                    return 5724253;
                }
                if (before01) {
                    return 22360;
                }
                return 87;
            }
        }
        else {
            if (after3) {
                if (after45) {
                    if (after01) {
                        return 93;
                    }
                    return 22621;
                }
                if (!after01) {
                    if (before01) {
                        return 88;
                    }
                    return 0;
                }
            }
            else if (before3) {
                if (after45) {
                    if (after01) {
                        return -1;
                    }
                    return 5724253;
                }
                else {
                    if (after01) {
                        return 5724253;
                    }
                    if (before01) {
                        return 22360;
                    }
                    return 87;
                }
            }
            else {
                if (after45) {
                    if (after01) {
                        return 92;
                    }
                    return 0;
                }
                if (!after01 && before01) {
                    return 88;
                }
                return 0;
            }
        }
        // Reached only through branches that return nothing themselves, all of which have the top
        // output pair present and the deepest pair absent; 0 deletes the instruction.
        return 0;
    }

    /**
     * Example: top copy present but the one below absent gives 0, so the dup is deleted. Both
     * present gives 89, its own opcode, so it is kept. Neither output present but the input
     * present gives 87. The byte result widens to int unchanged.
     */
    private int computeDup(final int offset, final int topBefore, final int topAfter) {
        final boolean before0 = this.shrinker.usageMarker.isStackEntryPresentBefore(offset, topBefore);
        final boolean after0 = this.shrinker.usageMarker.isStackEntryPresentAfter(offset, topAfter);
        final boolean after1 = this.shrinker.usageMarker.isStackEntryPresentAfter(offset, topAfter - 1);
        byte result;
        if (after0) {
            result = 0;
            if (after1) {
                result = 89;
            }
        }
        else {
            result = 0;
            if (!after1) {
                if (before0) {
                    result = 87;
                }
            }
        }
        return result;
    }

    /**
     * Opcode 90: tests the popped top (before0), the entry under it (before1) and three outputs.
     * When topAfter - 1 is present the result is 90 (keep), 95, 87 or 0. Example: after1 and
     * after2 present with after0 absent returns 95, the opcode that computeSwap handles. When
     * before1 existed but after1 is gone, a packed sequence or single opcode replaces it.
     */
    private int computeDupX1(final int offset, final int topBefore, final int topAfter) {
        final boolean before0 = this.shrinker.usageMarker.isStackEntryPresentBefore(offset, topBefore);
        final boolean before1 = this.shrinker.usageMarker.isStackEntryPresentBefore(offset, topBefore - 1);
        final boolean after0 = this.shrinker.usageMarker.isStackEntryPresentAfter(offset, topAfter);
        final boolean after1 = this.shrinker.usageMarker.isStackEntryPresentAfter(offset, topAfter - 1);
        final boolean after2 = this.shrinker.usageMarker.isStackEntryPresentAfter(offset, topAfter - 2);
        if (after1) {
            if (after2) {
                if (after0) {
                    return 90;
                }
                return 95;
            }
            else if (!after0 && before0) {
                return 87;
            }
            return 0;
        }
        else if (before1) {
            if (after2) {
                if (after0) {
                    return 5855071;
                }
                return 22367;
            }
            else {
                if (after0) {
                    return 22367;
                }
                if (before0) {
                    return 88;
                }
                return 87;
            }
        }
        else if (after2) {
            if (after0) {
                return 89;
            }
            return 0;
        }
        else if (!after0 && before0) {
            return 87;
        }
        return 0;
    }

    /**
     * Opcode 91, with three inputs and four outputs, branches first on topAfter - 1 and topAfter -
     * 2, then on topAfter - 3. It returns -1 only in two cases. The first: topAfter - 1 is
     * present, topAfter - 2 is absent though present before, and topAfter - 3 is present. The
     * second: both entries under the top were present before, neither survives, and topAfter - 3
     * and the top survive.
     */
    private int computeDupX2(final int offset, final int topBefore, final int topAfter) {
        final boolean before0 = this.shrinker.usageMarker.isStackEntryPresentBefore(offset, topBefore);
        final boolean before1 = this.shrinker.usageMarker.isStackEntryPresentBefore(offset, topBefore - 1);
        final boolean before2 = this.shrinker.usageMarker.isStackEntryPresentBefore(offset, topBefore - 2);
        final boolean after0 = this.shrinker.usageMarker.isStackEntryPresentAfter(offset, topAfter);
        final boolean after1 = this.shrinker.usageMarker.isStackEntryPresentAfter(offset, topAfter - 1);
        final boolean after2 = this.shrinker.usageMarker.isStackEntryPresentAfter(offset, topAfter - 2);
        final boolean after3 = this.shrinker.usageMarker.isStackEntryPresentAfter(offset, topAfter - 3);
        if (after1) {
            if (after2) {
                if (after3) {
                    if (after0) {
                        return 91;
                    }
                    return 22363;
                }
                else if (after0) {
                    return 0;
                }
                else if (before0) {
                    return 87;
                }
                else {
                    return 0;
                }
            }
            else if (before2) {
                if (after3) {
                    return -1;
                }
                if (after0) {
                    return 5724253;
                }
                if (before0) {
                    return 5726039;
                }
                return 22367;
            }
            else {
                if (after3) {
                    if (after0) {
                        return 90;
                    }
                    return 95;
                }
                if (after0) {
                    return 0;
                }
                if (before0) {
                    return 87;
                }
                return 0;
            }
        }
        else if (before1) {
            if (after2) {
                if (after3) {
                    if (after0) {
                        return 5920607;
                    }
                    return 22619;
                }
                else {
                    if (after0) {
                        return 22367;
                    }
                    if (before0) {
                        return 88;
                    }
                    return 87;
                }
            }
            else {
                if (before2) {
                    if (after3) {
                        if (after0) {
                            return -1;
                        }
                        return 5789531;
                    }
                    else {
                        if (after0) {
                            return 5789531;
                        }
                        if (before0) {
                            return 22360;
                        }
                        return 88;
                    }
                }
                else if (after3) {
                    if (after0) {
                        return 5855071;
                    }
                    return 22367;
                }
                else {
                    if (after0) {
                        return 22367;
                    }
                    if (before0) {
                        return 88;
                    }
                    return 87;
                }
            }
        }
        else if (after2) {
            if (after3) {
                if (after0) {
                    return 90;
                }
                return 95;
            }
            else {
                if (after0) {
                    return 0;
                }
                if (before0) {
                    return 87;
                }
                return 0;
            }
        }
        else if (before2) {
            if (after3) {
                if (after0) {
                    return 5855071;
                }
                return 22367;
            }
            else {
                if (after0) {
                    return 22367;
                }
                if (before0) {
                    return 88;
                }
                return 87;
            }
        }
        else if (after3) {
            if (after0) {
                return 89;
            }
            return 0;
        }
        else if (after0) {
            return 0;
        }
        else if (before0) {
            return 87;
        }
        else {
            return 0;
        }
    }

    /**
     * Opcode 95: both outputs present returns 95 and keeps the swap. Only topAfter present gives
     * 0, or 87 when the input top was present. topAfter absent gives 0, or a packed value when
     * topBefore - 1 was present.
     */
    private int computeSwap(final int offset, final int topBefore, final int topAfter) {
        final boolean before0 = this.shrinker.usageMarker.isStackEntryPresentBefore(offset, topBefore);
        final boolean before1 = this.shrinker.usageMarker.isStackEntryPresentBefore(offset, topBefore - 1);
        final boolean after0 = this.shrinker.usageMarker.isStackEntryPresentAfter(offset, topAfter);
        final boolean after1 = this.shrinker.usageMarker.isStackEntryPresentAfter(offset, topAfter - 1);
        int result;
        if (after0) {
            if (after1) {
                result = 95;
            }
            else {
                result = 0;
                if (before0) {
                    result = 87;
                }
            }
        }
        else {
            result = 0;
            if (before1) {
                result = 22367;
            }
        }
        return result;
    }

    // Returns the replacement opcodes packed one per byte (lowest first), 0 to delete, or -1 if unsupported.
    private int dispatchDupSwap(final int offset, final byte opcode, final int topBefore, final int topAfter) {
        // visitSimpleInstruction calls this only after isDupSwapInsn, so this branch fires only for
        // other callers.
        switch (opcode) {
            default: {
                throw new IllegalArgumentException("Not a dup/swap opcode [" + opcode + "]");
            }
            case 89: {
                return this.computeDup(offset, topBefore, topAfter);
            }
            case 90: {
                return this.computeDupX1(offset, topBefore, topAfter);
            }
            case 91: {
                return this.computeDupX2(offset, topBefore, topAfter);
            }
            case 92: {
                return this.computeDup2(offset, topBefore, topAfter);
            }
            case 93: {
                return this.computeDup2X1(offset, topBefore, topAfter);
            }
            case 94: {
                return this.computeDup2X2(offset, topBefore, topAfter);
            }
            case 95: {
                return this.computeSwap(offset, topBefore, topAfter);
            }
        }
    }

    /**
     * Opcodes 89 through 95 inclusive are exactly the cases dispatchDupSwap accepts, so its
     * default branch is never hit from visitSimpleInstruction.
     */
    private boolean isDupSwapInsn(final Instruction instruction) {
        return instruction.opcode >= 89 && instruction.opcode <= 95;
    }

    /**
     * A necessary branch that pops values but whose top input (index size - 1 of the stack before)
     * is no longer present is turned into a goto. Unnecessary branches go to the generic pop/push
     * handling instead.
     */
    @Override
    public void visitBranchInstruction(final Clazz clazz, final Method method, final CodeAttribute codeAttribute, final int offset, final BranchInstruction branchInstruction) {
        if (this.shrinker.usageMarker.isInstructionNecessary(offset)) {
            if (branchInstruction.stackPopCount(clazz) > 0 && !this.shrinker.usageMarker.isStackEntryPresentBefore(offset, this.shrinker.usageMarker.getStackBefore(offset).size() - 1)) {
                // unconditional goto to the same target
                final BranchInstruction gotoInstruction = new BranchInstruction((byte)(-89), branchInstruction.branchOffset);
                this.shrinker.codeEditor.replaceInstruction(offset, gotoInstruction);
            }
        }
        else {
            this.visitAnyInstruction(clazz, method, codeAttribute, offset, branchInstruction);
        }
    }

    /**
     * Same rule as visitBranchInstruction; since the switch key is gone, the goto jumps to
     * defaultOffset no matter which cases existed.
     */
    public void visitAnySwitchInstruction(final Clazz clazz, final Method method, final CodeAttribute codeAttribute, final int offset, final SwitchInstruction switchInstruction) {
        if (this.shrinker.usageMarker.isInstructionNecessary(offset)) {
            if (switchInstruction.stackPopCount(clazz) > 0 && !this.shrinker.usageMarker.isStackEntryPresentBefore(offset, this.shrinker.usageMarker.getStackBefore(offset).size() - 1)) {
                // unconditional goto to the default target
                final BranchInstruction gotoInstruction = new BranchInstruction((byte)(-89), switchInstruction.defaultOffset);
                this.shrinker.codeEditor.replaceInstruction(offset, gotoInstruction);
            }
        }
        else {
            this.visitAnyInstruction(clazz, method, codeAttribute, offset, switchInstruction);
        }
    }

    /**
     * Generic stack repair for instructions not handled as dup/swap. For a necessary instruction,
     * a popped slot that is both simplified and present leads to inserted pops, and one that is
     * neither leads to an inserted push. Pushed slots that nothing uses get pops. For an
     * instruction that is unnecessary but whose push/pop is necessary, still-present popped
     * entries get pops and still-present pushed entries get a push.
     */
    public void visitAnyInstruction(final Clazz clazz, final Method method, final CodeAttribute codeAttribute, final int offset, final Instruction instruction) {
        if (this.shrinker.usageMarker.isInstructionNecessary(offset)) {
            final int popCount = instruction.stackPopCount(clazz);
            if (popCount > 0) {
                final ValueStack stackBefore = this.shrinker.usageMarker.getStackBefore(offset);
                final int sizeBefore = stackBefore.size();
                int popsNeeded = 0;
                int pushesNeeded = 0;
                // Popped slots are the top popCount indices; e.g. sizeBefore 5 with popCount 2
                // scans indices 3 and 4.
                for (int i = sizeBefore - popCount; i < sizeBefore; ++i) {
                    final boolean simplified = this.shrinker.usageMarker.isStackEntrySimplifiedBefore(offset, i);
                    final boolean present = this.shrinker.usageMarker.isStackEntryPresentBefore(offset, i);
                    if (simplified && present) {
                        ++popsNeeded;
                    }
                    else if (!simplified && !present) {
                        ++pushesNeeded;
                    }
                }
                if (popsNeeded > 0) {
                    this.shrinker.insertPopInstructions(offset, false, true, popCount);
                }
                if (pushesNeeded > 0) {
                    final Value top = stackBefore.getTop(0);
                    // A category-2 top value spans two slots, so up to two missing entries can be
                    // covered by pushing its computational type; more than that throws.
                    final int maxPushes = top.isCategory2() ? 2 : 1;
                    if (pushesNeeded > maxPushes) {
                        throw new IllegalArgumentException("Unsupported stack size increment [" + pushesNeeded + "] at [" + offset + "]");
                    }
                    this.shrinker.insertPushInstructions(offset, false, true, top.computationalType());
                }
            }
            final int pushCount = instruction.stackPushCount(clazz);
            if (pushCount > 0) {
                final ValueStack stackAfter = this.shrinker.usageMarker.getStackAfter(offset);
                final int sizeAfter = stackAfter.size();
                int unusedPushes = 0;
                // Pushed slots are the top pushCount indices of the stack after; each one not
                // present counts as unused.
                for (int i = sizeAfter - pushCount; i < sizeAfter; ++i) {
                    if (!this.shrinker.usageMarker.isStackEntryPresentAfter(offset, i)) {
                        ++unusedPushes;
                    }
                }
                if (unusedPushes > 0) {
                    this.shrinker.insertPopInstructions(offset, false, false, unusedPushes);
                }
            }
        }
        else if (this.shrinker.usageMarker.isPushPopNecessary(offset)) {
            final int popCount = instruction.stackPopCount(clazz);
            if (popCount > 0) {
                final int sizeBefore = this.shrinker.usageMarker.getStackBefore(offset).size();
                int presentEntries = 0;
                for (int i = sizeBefore - popCount; i < sizeBefore; ++i) {
                    if (this.shrinker.usageMarker.isStackEntryPresentBefore(offset, i)) {
                        ++presentEntries;
                    }
                }
                if (presentEntries > 0) {
                    this.shrinker.insertPopInstructions(offset, true, false, presentEntries);
                }
            }
            final int pushCount = instruction.stackPushCount(clazz);
            if (pushCount > 0) {
                final ValueStack stackAfter = this.shrinker.usageMarker.getStackAfter(offset);
                final int sizeAfter = stackAfter.size();
                int presentEntries = 0;
                for (int i = sizeAfter - pushCount; i < sizeAfter; ++i) {
                    if (this.shrinker.usageMarker.isStackEntryPresentAfter(offset, i)) {
                        ++presentEntries;
                    }
                }
                if (presentEntries > 0) {
                    // The pushed type comes from the top of the stack after, however many of the
                    // pushed entries were found present.
                    this.shrinker.insertPushInstructions(offset, true, false, stackAfter.getTop(0).computationalType());
                }
            }
        }
    }

    /**
     * Only necessary dup/swap instructions go through the decision trees; every other simple
     * instruction, including unnecessary dup/swap ones, uses visitAnyInstruction.
     */
    @Override
    public void visitSimpleInstruction(final Clazz clazz, final Method method, final CodeAttribute codeAttribute, final int offset, final SimpleInstruction simpleInstruction) {
        if (this.shrinker.usageMarker.isInstructionNecessary(offset) && this.isDupSwapInsn(simpleInstruction)) {
            final int sizeBefore = this.shrinker.usageMarker.getStackBefore(offset).size();
            final int sizeAfter = this.shrinker.usageMarker.getStackAfter(offset).size();
            final byte opcode = simpleInstruction.opcode;
            // Passing size - 1 makes topBefore and topAfter the indices of the top entries, from
            // which the compute methods count downward.
            final int replacement = this.dispatchDupSwap(offset, opcode, sizeBefore - 1, sizeAfter - 1);
            if (replacement == -1) {
                throw new UnsupportedOperationException("Can't handle " + simpleInstruction + " instruction at [" + offset + "]");
            }
            // No bits above the low byte means a single opcode: 0 deletes, the instruction's own
            // opcode undeletes it, and any other value replaces it. The -1 case has already thrown
            // above, so its all-ones bits never reach this test.
            if ((replacement & 0xFFFFFF00) == 0x0) {
                final byte newOpcode = (byte)replacement;
                if (newOpcode == 0) {
                    this.shrinker.codeEditor.deleteInstruction(offset);
                    // The deletion is reported with only the offset filled in and null for every
                    // other argument.
                    if (this.shrinker.deletedInstructionVisitor != null) {
                        this.shrinker.deletedInstructionVisitor.visitSimpleInstruction(null, null, null, offset, null);
                    }
                }
                else if (newOpcode == opcode) {
                    this.shrinker.codeEditor.undeleteInstruction(offset);
                }
                else {
                    final SimpleInstruction newInstruction = new SimpleInstruction(newOpcode);
                    this.shrinker.codeEditor.replaceInstruction(offset, newInstruction);
                }
            }
            else {
                // unpack the opcodes, lowest byte first
                final Instruction[] array = new Instruction[4];
                int count = 0;
                int remaining = replacement;
                // The unsigned shift ends the loop once no non-zero higher bytes remain; e.g.
                // 0x0201 gives two instructions, first 0x01 then 0x02, with count 2. Four slots
                // match the four bytes of an int.
                while (remaining != 0) {
                    array[count] = new SimpleInstruction((byte)remaining);
                    remaining >>>= 8;
                    ++count;
                }
                Instruction[] trimmed = array;
                // replaceInstruction is given an array exactly as long as the unpacked sequence.
                if (count < 4) {
                    trimmed = new Instruction[count];
                    System.arraycopy(array, 0, trimmed, 0, count);
                }
                this.shrinker.codeEditor.replaceInstruction(offset, trimmed);
            }
        }
        else {
            this.visitAnyInstruction(clazz, method, codeAttribute, offset, simpleInstruction);
        }
    }
}
