package app.classfile.instruction;

/**
 * Helpers for building instructions.
 */
public class InstructionUtil {

    /**
     * newarray's type code for a primitive type, from Z (4) to J (11).
     */
    public static int arrayTypeFromPrimitiveType(char type) {
        return "ZCFDBSIJ".indexOf(type) + 4;
    }
}
