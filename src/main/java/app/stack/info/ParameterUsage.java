package app.stack.info;

import app.classfile.ProgramMethod;
import app.classfile.attribute.Attribute;
import app.classfile.attribute.CodeAttribute;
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
                boolean[] used = {false};
                codeAttribute.instructionsAccept(null, programMethod, (clazz, method, code, offset, instruction) -> {
                    int opcode = instruction.canonicalOpcode() & 0xff;
                    used[0] |= instruction instanceof VariableInstruction variable && (opcode < 54 || opcode > 78)
                        && slot >= variable.variableIndex && slot <= variable.variableIndex + (opcode == 22 || opcode == 24 ? 1 : 0);
                });
                return used[0];
            }
        }
        return true;
    }
}
