package app.classfile.instruction;

/**
 * TODO
 */
public class InstructionUtil {

    public static int arrayTypeFromPrimitiveType(char type) { throw new UnsupportedOperationException("TODO"); }
}
