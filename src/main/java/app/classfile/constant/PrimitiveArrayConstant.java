/*
 * Holds a whole primitive array as one pool constant, keeping the Java array as an untyped Object.
 * The element type is found by testing the array's runtime class, and elementsAccept hands each
 * element in index order to the visitor method for that type. In ProgramClass.addConstant it takes
 * one slot, since its tag is neither long nor double.
 */
package app.classfile.constant;

import app.classfile.Clazz;
import app.classfile.constant.visitor.ConstantVisitor;
import app.classfile.constant.visitor.PrimitiveArrayConstantElementVisitor;

/**
 * A constant array of a primitive type (tag 21), loaded whole by one ldc.
 */
public class PrimitiveArrayConstant extends Constant {

    /**
     * Kept as given, with no copy; any later change to the caller's array shows up here.
     */
    private final Object values;

    /**
     * Takes a boolean, byte, char, short, int, long, float or double array.
     */
    public PrimitiveArrayConstant(Object values) {
        this.values = values;
    }

    /**
     * The element type as a descriptor character: Z, B, C, S, I, J, F or D.
     */
    public char getPrimitiveType() {
        // Tested in order, and anything that is not one of the first seven types, including a
        // non-array, reports 'D'.
        return values instanceof boolean[] ? 'Z'
            : values instanceof byte[] ? 'B'
            : values instanceof char[] ? 'C'
            : values instanceof short[] ? 'S'
            : values instanceof int[] ? 'I'
            : values instanceof long[] ? 'J'
            : values instanceof float[] ? 'F'
            : 'D';
    }

    public int getLength() {
        // Throws IllegalArgumentException if values is not an array.
        return java.lang.reflect.Array.getLength(values);
    }

    public void elementsAccept(Clazz clazz, PrimitiveArrayConstantElementVisitor visitor) {
        // An empty array makes no calls; for int[] {1, 2, 300}, emitInt runs with (0, 1), (1, 2)
        // and (2, 300).
        for (int index = 0; index < getLength(); index++) {
            switch (getPrimitiveType()) {
                case 'Z': visitor.emitBoolean(clazz, this, index, ((boolean[]) values)[index]); break;
                case 'B': visitor.emitByte(clazz, this, index, ((byte[]) values)[index]); break;
                case 'C': visitor.emitChar(clazz, this, index, ((char[]) values)[index]); break;
                case 'S': visitor.emitShort(clazz, this, index, ((short[]) values)[index]); break;
                case 'I': visitor.emitInt(clazz, this, index, ((int[]) values)[index]); break;
                case 'J': visitor.emitLong(clazz, this, index, ((long[]) values)[index]); break;
                case 'F': visitor.emitFloat(clazz, this, index, ((float[]) values)[index]); break;
                // A value that fell through to 'D' but is not a double array throws
                // ClassCastException here.
                default: visitor.emitDouble(clazz, this, index, ((double[]) values)[index]);
            }
        }
    }

    @Override
    public int getTag() {
        return 21;
    }

    @Override
    public void accept(Clazz clazz, ConstantVisitor visitor) {
        visitor.visitPrimitiveArrayConstant(clazz, this);
    }
}
