/*
 * Defines the callback through which a primitive array constant's elements are handed out, with
 * one method per primitive element type. Each call carries the owning class, the constant, the
 * element's position and its value in the matching Java type, so an implementation handles only
 * the element types it expects.
 */
package app.classfile.constant.visitor;

import app.classfile.Clazz;
import app.classfile.constant.PrimitiveArrayConstant;

/**
 * Receives the elements of a primitive array constant, one call per element.
 */
public interface PrimitiveArrayConstantElementVisitor {

    void emitBoolean(Clazz clazz, PrimitiveArrayConstant constant, int index, boolean value);

    void emitByte(Clazz clazz, PrimitiveArrayConstant constant, int index, byte value);

    void emitChar(Clazz clazz, PrimitiveArrayConstant constant, int index, char value);

    void emitShort(Clazz clazz, PrimitiveArrayConstant constant, int index, short value);

    void emitInt(Clazz clazz, PrimitiveArrayConstant constant, int index, int value);

    void emitLong(Clazz clazz, PrimitiveArrayConstant constant, int index, long value);

    void emitFloat(Clazz clazz, PrimitiveArrayConstant constant, int index, float value);

    void emitDouble(Clazz clazz, PrimitiveArrayConstant constant, int index, double value);
}
