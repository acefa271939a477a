/*
 * Models a pool-index instruction for reading, writing and stack analysis. The opcode alone sets
 * the size and operand layout. parse and write fill or store the index and any trailing count, and
 * resolve switches between ldc and ldc_w by index. The stack counts add, to the fixed table in
 * Instruction, slots found by following the index to the name-and-type entry's descriptor, so they
 * need the class whose pool the index refers to.
 */
package app.classfile.instruction;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.CodeAttribute;
import app.classfile.constant.Constant;
import app.classfile.constant.InvokeDynamicConstant;
import app.classfile.constant.NameAndTypeConstant;
import app.classfile.constant.RefConstant;
import app.classfile.constant.visitor.ConstantVisitor;
import app.classfile.instruction.visitor.InstructionVisitor;

/**
 * An instruction with a constant pool index: ldc, field access, invocations, new, anewarray,
 * checkcast, instanceof, multianewarray. constant holds invokeinterface's argument count or
 * multianewarray's dimensions.
 */
public class ConstantInstruction extends Instruction {

    public int constantIndex;
    public int constant;

    public ConstantInstruction(byte opcode, int constantIndex) {
        this(opcode, constantIndex, 0);
    }

    public ConstantInstruction(byte opcode, int constantIndex, int constant) {
        this.opcode = opcode;
        this.constantIndex = constantIndex;
        this.constant = constant;
    }

    public Instruction resolve() {
        // canonicalOpcode maps ldc_w to ldc, so both land here; ldc2_w stays as it is.
        if (canonicalOpcode() == 18) {
            // ldc, or ldc_w for an index over one byte
            opcode = (byte) (constantIndex > 255 ? 19 : 18);
        }
        return this;
    }

    public int computeSize(int offset) {
        // ldc; invokeinterface and invokedynamic; multianewarray; the others
        return opcode == 18 ? 2 : opcode == -71 || opcode == -70 ? 5 : opcode == -59 ? 4 : 3;
    }

    protected void parse(byte[] code, int offset) {
        // Both forms read the index unsigned, so ldc's byte 200 gives 200, not -56.
        constantIndex = opcode == 18 ? code[offset] & 0xff : read(code, offset, 2) & 0xffff;
        if (opcode == -71 || opcode == -59) {
            // The count or dimensions sit right after the two index bytes.
            constant = code[offset + 2] & 0xff;
        }
    }

    protected void write(byte[] code, int offset) {
        int size = computeSize(offset) - 1;
        put(code, offset, Math.min(size, 2), constantIndex);
        // Example: invokeinterface with count 3 has size 4, so 0x0300 is put in two bytes as 03
        // 00; multianewarray has size 3 and puts its dimensions unshifted in one byte.
        if (size > 2) {
            // invokeinterface's count or multianewarray's dimensions, then zeros
            put(code, offset + 2, size - 2, opcode == -70 ? 0 : constant << 8 * (size - 3));
        }
    }

    @Override
    public int stackPopCount(Clazz clazz) {
        int o = opcode & 0xff;
        // multianewarray pops its dimensions, putstatic and putfield pop the field's slots, and
        // the invocations pop their argument slots, all on top of the table's count.
        return super.stackPopCount(clazz) + (o == 197 ? constant
            : o == 179 || o == 181 || o > 181 && o < 187 ? descriptorSlots(clazz, false) : 0);
    }

    @Override
    public int stackPushCount(Clazz clazz) {
        int o = opcode & 0xff;
        return super.stackPushCount(clazz) + (o == 178 || o == 180 || o > 181 && o < 187 ? descriptorSlots(clazz, true) : 0);
    }

    /**
     * The slots of a field's type, or of a method's arguments or its result.
     */
    private int descriptorSlots(Clazz clazz, boolean result) {
        String descriptor = getDescriptor(clazz);
        int slots = 0;
        // Starts after '(' for arguments or after ')' for the result; a field descriptor has
        // neither, so indexOf gives -1 and the walk starts at 0. Example: (I[JLjava/lang/String;)D
        // gives 3 argument slots, since an array counts as one, and 2 result slots.
        for (int i = result ? descriptor.indexOf(')') + 1 : descriptor.indexOf('(') + 1;
             i < descriptor.length() && descriptor.charAt(i) != ')'; i++) {
            char type = descriptor.charAt(i);
            slots += type == 'V' ? 0 : type == 'J' || type == 'D' ? 2 : 1;
            while (descriptor.charAt(i) == '[') {
                i++;
            }
            if (descriptor.charAt(i) == 'L') {
                i = descriptor.indexOf(';', i);
            }
        }
        return slots;
    }

    /**
     * The descriptor of the field or method that a field access, invocation or invokedynamic names.
     */
    public String getDescriptor(Clazz clazz) {
        Constant[] found = new Constant[1];
        // The one-element array lets the lambda hand back the entry; the same finder serves both
        // lookups.
        ConstantVisitor finder = (owner, entry) -> found[0] = entry;
        clazz.constantPoolEntryAccept(constantIndex, finder);
        clazz.constantPoolEntryAccept(found[0] instanceof RefConstant ref ? ref.getNameAndTypeIndex()
            : ((InvokeDynamicConstant) found[0]).getNameAndTypeIndex(), finder);
        return clazz.getString(((NameAndTypeConstant) found[0]).descriptorIndex);
    }

    @Override
    public void accept(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, InstructionVisitor visitor) {
        visitor.visitConstantInstruction(clazz, method, codeAttribute, offset, this);
    }

    @Override
    public String toString() {
        return super.toString() + " #" + constantIndex + (opcode == -71 || opcode == -59 ? ", " + constant : "");
    }
}
