/*
 * Shrinks a program class's constant pool in two passes that share the pool and used fields. First
 * it marks every constant reached from the class's own index, the names and descriptors of its
 * methods and fields, and the constant instructions and catch types of its code, then from those
 * constants in turn. Then it packs the marked entries in their old order, keeps the second slot
 * after each long or double, and maps every old index through a table of new ones, both in those
 * same places and inside the surviving constants. Marking has to finish before any index is
 * rewritten, since the table depends on the full set.
 */
package app.classfile.insn;

import app.classfile.Clazz;
import app.classfile.ProgramClass;
import app.classfile.ProgramMember;
import app.classfile.ProgramMethod;
import app.classfile.attribute.Attribute;
import app.classfile.attribute.CodeAttribute;
import app.classfile.attribute.ExceptionTableEntry;
import app.classfile.constant.ClassConstant;
import app.classfile.constant.Constant;
import app.classfile.constant.InvokeDynamicConstant;
import app.classfile.constant.MethodHandleConstant;
import app.classfile.constant.MethodTypeConstant;
import app.classfile.constant.NameAndTypeConstant;
import app.classfile.constant.RefConstant;
import app.classfile.constant.StringConstant;
import app.classfile.instruction.ConstantInstruction;
import app.classfile.visitor.ClassVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntUnaryOperator;

/**
 * Drops the constants that nothing in a program class uses any more and renumbers every index into
 * the pool: in the class, its members, its constants and its code.
 */
public class ConstantPoolShrinker implements ClassVisitor {

    private Constant[] pool;
    /**
     * Indexed like pool; mark sets an entry true the first time it reaches that index.
     */
    private boolean[] used;

    @Override
    public void visitAnyClass(Clazz clazz) {}

    @Override
    public void visitProgramClass(ProgramClass programClass) {
        pool = programClass.constantPool;
        used = new boolean[pool.length];
        // mark returns each index unchanged, so this pass writes the same values back and only
        // fills used.
        indicesAccept(programClass, this::mark);

        int[] newIndices = new int[pool.length];
        Constant[] newPool = new Constant[pool.length];
        // Slot 0 is never a constant, so packing starts at 1, and unused old indices keep new
        // index 0. Example: used entries 1 and 3 and a long at 4 become 1, 2 and 3, and length
        // ends at 5.
        int length = 1;
        for (int index = 1; index < pool.length; index++) {
            if (used[index]) {
                newIndices[index] = length;
                newPool[length] = pool[index];
                // a long (5) or double (6) keeps its second slot
                length += pool[index].getTag() == 5 || pool[index].getTag() == 6 ? 2 : 1;
            }
        }
        // Trims the packed array to the slots filled; index 0 and each second slot of a long or
        // double stay null.
        programClass.constantPool = Arrays.copyOf(newPool, length);

        IntUnaryOperator renumber = index -> newIndices[index];
        indicesAccept(programClass, renumber);
        // The loop also meets the null slots; constantIndicesAccept does nothing for null, since
        // no instanceof test matches it.
        for (Constant constant : programClass.constantPool) {
            constantIndicesAccept(constant, renumber);
        }
    }

    private int mark(int index) {
        // The check stops a constant from being walked twice when several entries refer to it.
        if (!used[index]) {
            used[index] = true;
            constantIndicesAccept(pool[index], this::mark);
        }
        return index;
    }

    // Maps each pool index held outside the pool; catch type 0 (any) stays 0.
    private static void indicesAccept(ProgramClass programClass, IntUnaryOperator map) {
        programClass.thisClass = map.applyAsInt(programClass.thisClass);
        // Methods and fields are joined only so one loop maps their name and descriptor indices;
        // only methods are walked for code below.
        List<ProgramMember> members = new ArrayList<>(programClass.methods);
        members.addAll(programClass.fields);
        for (ProgramMember member : members) {
            member.nameIndex = map.applyAsInt(member.nameIndex);
            member.descriptorIndex = map.applyAsInt(member.descriptorIndex);
        }
        for (ProgramMethod method : programClass.methods) {
            for (Attribute attribute : method.attributes) {
                if (attribute instanceof CodeAttribute codeAttribute) {
                    // Indices only go down, so each instruction keeps its size.
                    codeAttribute.instructionsAccept(programClass, method, (clazz, m, code, offset, instruction) -> {
                        if (instruction instanceof ConstantInstruction constantInstruction) {
                            // emit writes the rewritten index back into the code bytes at the same
                            // offset.
                            constantInstruction.constantIndex = map.applyAsInt(constantInstruction.constantIndex);
                            constantInstruction.emit(code.code, offset);
                        }
                    });
                    for (ExceptionTableEntry entry : codeAttribute.exceptionTable) {
                        entry.catchType = map.applyAsInt(entry.catchType);
                    }
                }
            }
        }
    }

    private static void constantIndicesAccept(Constant constant, IntUnaryOperator map) {
        if (constant instanceof ClassConstant classConstant) {
            classConstant.nameIndex = map.applyAsInt(classConstant.nameIndex);
        } else if (constant instanceof StringConstant stringConstant) {
            stringConstant.stringIndex = map.applyAsInt(stringConstant.stringIndex);
        } else if (constant instanceof RefConstant refConstant) {
            refConstant.classIndex = map.applyAsInt(refConstant.classIndex);
            refConstant.nameAndTypeIndex = map.applyAsInt(refConstant.nameAndTypeIndex);
        } else if (constant instanceof NameAndTypeConstant nameAndType) {
            nameAndType.nameIndex = map.applyAsInt(nameAndType.nameIndex);
            nameAndType.descriptorIndex = map.applyAsInt(nameAndType.descriptorIndex);
        } else if (constant instanceof MethodHandleConstant methodHandle) {
            methodHandle.referenceIndex = map.applyAsInt(methodHandle.referenceIndex);
        } else if (constant instanceof MethodTypeConstant methodType) {
            methodType.descriptorIndex = map.applyAsInt(methodType.descriptorIndex);
        } else if (constant instanceof InvokeDynamicConstant invokeDynamic) {
            // its bootstrap method index points into the BootstrapMethods attribute, not the pool
            invokeDynamic.nameAndTypeIndex = map.applyAsInt(invokeDynamic.nameAndTypeIndex);
        }
    }
}
