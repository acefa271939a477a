/*
 * Tests the code editor on an eight-byte method with one branch and one catch entry. The edit
 * helper adds the catch entry, resets the editor, runs the recorded edits and then visits the
 * method's attributes, which lays out the new code. Expected bytes and exception ranges check that
 * old targets move with inserted code and that labels resolve to their new positions.
 */
package insn;

import app.classfile.ProgramMethod;
import app.classfile.attribute.CodeAttribute;
import app.classfile.attribute.ExceptionTableEntry;
import app.classfile.instruction.BranchInstruction;
import app.classfile.instruction.Instruction;
import app.classfile.instruction.SimpleInstruction;
import org.junit.jupiter.api.Test;

import java.util.HexFormat;
import java.util.List;

import static app.TestClasses.*;
import static org.junit.jupiter.api.Assertions.*;

class LabelVisitorTest {

    private final HexFormat hex = HexFormat.of();
    private final LabelVisitor editor = new LabelVisitor();

    // iconst_0; ifeq +6; iconst_1; pop; nop; return, with a catch entry over iconst_1 and pop
    private CodeAttribute edit(ProgramMethod method, Runnable edits) {
        var code = (CodeAttribute) method.attributes[0];
        code.exceptionTable.add(new ExceptionTableEntry(4, 6, 7, 0));
        editor.reset(code.codeLength);
        edits.run();
        method.attributesAccept(null, editor);
        return code;
    }

    @Test
    void replacesWithLabelsBranchesAndCatchesAndMovesTargets() {
        var method = addMethod(programClass("T"), 8, "m", "()V", hex.parseHex("03990006045700b1"));
        var start = new LabelInstruction(0);
        var end = new LabelInstruction(1);
        var exit = new LabelInstruction(2);
        var code = edit(method, () -> {
            // Insertion before old offset 4 also becomes the new start of the old catch range,
            // because that offset now maps to the nop.
            editor.insertBeforeInstruction(4, new SimpleInstruction((byte) 0));
            editor.replaceInstruction(5, new Instruction[] {start, new SimpleInstruction((byte) 87), end,
                new BranchInstruction((byte) -89, exit.getLabelId()),
                LabelVisitor.catchInstruction(3, start.getLabelId(), end.getLabelId(), 0),
                new SimpleInstruction((byte) 87), exit});
        });

        // ifeq +11 still reaches return; nop; iconst_1; pop; goto +4; pop; nop; return
        assertEquals("0399000b000457a700045700b1", hex.formatHex(code.code));
        // The old entry 4-6-7 maps to 4-11-12; the new one spans start at 6 to end at 7 and is
        // handled at 10, where the catch instruction sits.
        assertEquals(List.of("4-11-12", "6-7-10"),
            code.exceptionTable.stream().map(e -> e.startPC + "-" + e.endPC + "-" + e.handlerPC).toList());
    }

    @Test
    void undeleteRestoresADeletedInstruction() {
        var method = addMethod(programClass("T"), 8, "m", "()V", hex.parseHex("03990006045700b1"));
        edit(method, () -> {
            // Only iconst_1 goes, so return moves from 7 to 6 and ifeq +6 becomes +5.
            editor.deleteInstruction(4);
            editor.deleteInstruction(5);
            editor.undeleteInstruction(5);
        });

        assertEquals("039900055700b1", hex.formatHex(code(method)));
        assertTrue(LabelVisitor.isLabel(new LabelInstruction(5).getLabelId()));
        // 7 and -7 have top bits 000 and 111, never the 001 of a label id.
        assertFalse(LabelVisitor.isLabel(7) || LabelVisitor.isLabel(-7));
    }
}
