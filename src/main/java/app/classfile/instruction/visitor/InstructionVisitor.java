/*
 * Routes each instruction to a visit for its kind. A visitor overrides only the kinds it cares
 * about, and everything else ends in visitAnyInstruction. Table and lookup switches take two steps
 * to get there, so overriding visitAnySwitchInstruction handles both switch kinds at once.
 */
package app.classfile.instruction.visitor;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.CodeAttribute;
import app.classfile.instruction.BranchInstruction;
import app.classfile.instruction.ConstantInstruction;
import app.classfile.instruction.Instruction;
import app.classfile.instruction.LookupSwitchInstruction;
import app.classfile.instruction.SimpleInstruction;
import app.classfile.instruction.SwitchInstruction;
import app.classfile.instruction.TableSwitchInstruction;
import app.classfile.instruction.VariableInstruction;

/**
 * Visits instructions with their offsets; each specific visit goes to visitAnyInstruction unless
 * overridden, the two switch kinds through visitAnySwitchInstruction.
 */
public interface InstructionVisitor {

    /**
     * The only abstract method, so a lambda can implement the whole interface and receive every
     * kind here. CodeShrinker and UsageMarker pass such lambdas to instructionsAccept.
     */
    void visitAnyInstruction(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, Instruction instruction);

    /**
     * CodeShrinker calls this on its deleted-instruction visitor with the class, method, attribute
     * and instruction all null, so an override there may rely on the offset alone.
     */
    default void visitSimpleInstruction(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, SimpleInstruction instruction) {
        visitAnyInstruction(clazz, method, codeAttribute, offset, instruction);
    }

    default void visitVariableInstruction(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, VariableInstruction instruction) {
        visitAnyInstruction(clazz, method, codeAttribute, offset, instruction);
    }

    default void visitConstantInstruction(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, ConstantInstruction instruction) {
        visitAnyInstruction(clazz, method, codeAttribute, offset, instruction);
    }

    default void visitBranchInstruction(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, BranchInstruction instruction) {
        visitAnyInstruction(clazz, method, codeAttribute, offset, instruction);
    }

    /**
     * Common target of both switch visits, whose default still falls back to visitAnyInstruction.
     */
    default void visitAnySwitchInstruction(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, SwitchInstruction instruction) {
        visitAnyInstruction(clazz, method, codeAttribute, offset, instruction);
    }

    /**
     * Goes through visitAnySwitchInstruction, not straight to visitAnyInstruction, so that an
     * override of the shared switch visit is not bypassed.
     */
    default void visitTableSwitchInstruction(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, TableSwitchInstruction instruction) {
        visitAnySwitchInstruction(clazz, method, codeAttribute, offset, instruction);
    }

    default void visitLookupSwitchInstruction(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, LookupSwitchInstruction instruction) {
        visitAnySwitchInstruction(clazz, method, codeAttribute, offset, instruction);
    }
}
