/*
 * Finds invokevirtual, invokespecial and invokeinterface call sites whose target is a non-static
 * program method that does not use parameter 0, and reports each one to the shrinker through
 * handleUnusedReceiver. visitConstantInstruction stores the call's offset and instruction in
 * fields, then resolves the constant-pool entry through visitRefConstant to the referenced member.
 * visitProgramMethod reads those fields back, so they must be set before the pool lookup starts.
 * Other instructions and members are ignored by the empty visitor methods.
 */
package app.stack.fixer;

import app.classfile.Clazz;
import app.classfile.Member;
import app.classfile.Method;
import app.classfile.ProgramClass;
import app.classfile.ProgramMethod;
import app.classfile.attribute.CodeAttribute;
import app.classfile.constant.RefConstant;
import app.classfile.constant.visitor.ConstantVisitor;
import app.classfile.instruction.ConstantInstruction;
import app.classfile.instruction.Instruction;
import app.classfile.instruction.visitor.InstructionVisitor;
import app.classfile.visitor.MemberVisitor;
import app.stack.info.ParameterUsage;

class InvokeCallTracker extends app.match.AbstractVisitor implements ConstantVisitor, InstructionVisitor, MemberVisitor
{
    final CodeShrinker shrinker;
    /**
     * The call site being resolved; it is meaningful only during the constantPoolEntryAccept call
     * made from visitConstantInstruction, and the next matching invoke overwrites it.
     */
    private ConstantInstruction callInsn;
    private int callOffset;

    InvokeCallTracker(final CodeShrinker shrinker) {
        super();
        this.shrinker = shrinker;
    }

    @Override
    public void visitConstantInstruction(final Clazz clazz, final Method method, final CodeAttribute codeAttribute, final int offset, final ConstantInstruction callInsn) {
        switch (callInsn.opcode) {
            // invokevirtual, invokespecial, invokeinterface
            case -74:
            case -73:
            case -71: {
                this.callOffset = offset;
                this.callInsn = callInsn;
                // Resolves the method reference; visitProgramMethod then reads the fields set
                // just above.
                clazz.constantPoolEntryAccept(callInsn.constantIndex, this);
                break;
            }
            default: {}
        }
    }

    @Override
    public void visitProgramMethod(final ProgramClass programClass, final ProgramMethod programMethod) {
        // non-static target whose parameter 0 is unused
        if ((programMethod.getAccessFlags() & 0x8) == 0x0 && !ParameterUsage.isParameterUsed(programMethod, 0)) {
            this.shrinker.handleUnusedReceiver(programClass, this.callOffset, this.callInsn);
        }
    }

    public void visitRefConstant(final Clazz clazz, final RefConstant refConstant) {
        // Hands this visitor to the member the reference names, which is how control reaches
        // visitProgramMethod.
        refConstant.acceptReferencedMember(this);
    }

    public void visitAnyMember(final Clazz clazz, final Member member) {
    }

    public void visitAnyInstruction(final Clazz clazz, final Method method, final CodeAttribute codeAttribute, final int offset, final Instruction instruction) {
    }
}
