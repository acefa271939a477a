package app.stack.info;

import app.classfile.ProgramMethod;
import app.classfile.attribute.Attribute;
import app.classfile.attribute.CodeAttribute;
import app.classfile.instruction.Instruction;
import app.classfile.instruction.VariableInstruction;

/**
 * Tells whether a method's code reads a variable slot, such as its receiver in slot 0.
 */
public class ParameterUsage {

    /**
     * True when a load, iinc or ret reads the slot (a long or double load reads two), or the
     * method has no code.
     */
    public static boolean isParameterUsed(ProgramMethod programMethod, int slot) {
        for (Attribute attribute : programMethod.attributes) {
            if (attribute instanceof CodeAttribute codeAttribute) {
                for (int offset = 0; offset < codeAttribute.codeLength; ) {
                    Instruction instruction = Instruction.create(codeAttribute.code, offset);
                    int opcode = instruction.canonicalOpcode() & 0xff;
                    if (instruction instanceof VariableInstruction variable && (opcode < 54 || opcode > 78)
                        && slot >= variable.variableIndex && slot <= variable.variableIndex + (opcode == 22 || opcode == 24 ? 1 : 0)) {
                        return true;
                    }
                    offset += instruction.computeSize(offset);
                }
                return false;
            }
        }
        return true;
    }
}
