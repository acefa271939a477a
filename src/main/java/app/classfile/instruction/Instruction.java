package app.classfile.instruction;

import app.classfile.Clazz;
import app.classfile.Method;
import app.classfile.attribute.CodeAttribute;
import app.classfile.instruction.visitor.InstructionVisitor;

/**
 * One bytecode instruction. Opcodes over 127 are negative as bytes.
 */
public abstract class Instruction {

    // The mnemonics by opcode, xload_0..3 and xstore_0..3 written as "xload_" and "xstore_".
    private static final String[] NAMES = ("nop aconst_null iconst_m1 iconst_0 iconst_1 iconst_2 iconst_3 iconst_4 iconst_5"
        + " lconst_0 lconst_1 fconst_0 fconst_1 fconst_2 dconst_0 dconst_1 bipush sipush ldc ldc_w ldc2_w"
        + " iload lload fload dload aload iload_ lload_ fload_ dload_ aload_ iaload laload faload daload aaload"
        + " baload caload saload istore lstore fstore dstore astore istore_ lstore_ fstore_ dstore_ astore_"
        + " iastore lastore fastore dastore aastore bastore castore sastore pop pop2 dup dup_x1 dup_x2 dup2"
        + " dup2_x1 dup2_x2 swap iadd ladd fadd dadd isub lsub fsub dsub imul lmul fmul dmul idiv ldiv fdiv"
        + " ddiv irem lrem frem drem ineg lneg fneg dneg ishl lshl ishr lshr iushr lushr iand land ior lor"
        + " ixor lxor iinc i2l i2f i2d l2i l2f l2d f2i f2l f2d d2i d2l d2f i2b i2c i2s lcmp fcmpl fcmpg dcmpl"
        + " dcmpg ifeq ifne iflt ifge ifgt ifle if_icmpeq if_icmpne if_icmplt if_icmpge if_icmpgt if_icmple"
        + " if_acmpeq if_acmpne goto jsr ret tableswitch lookupswitch ireturn lreturn freturn dreturn areturn"
        + " return getstatic putstatic getfield putfield invokevirtual invokespecial invokestatic"
        + " invokeinterface invokedynamic new newarray anewarray arraylength athrow checkcast instanceof"
        + " monitorenter monitorexit wide multianewarray ifnull ifnonnull goto_w jsr_w").split(" ");

    // The stack slots popped and pushed by opcode, ten to a group; field access and invocations
    // add their descriptor's slots, multianewarray its dimensions.
    private static final String POPS = ("0000000000 0000000000 0000000000 0000000000 0000002222"
        + " 2222121211 1112222111 1222211113 4343333121 2323422424 2424242424 2424241212 2323232424"
        + " 2401112221 1122211142 2441111112 2222222000 1112121000 1111010011 1111110011 00").replace(" ", "");
    private static final String PUSHES = ("0111111112 2111221111 2121211111 2222111122 2211111212"
        + " 1111000000 0000000000 0000000000 0000000002 3445621212 1212121212 1212121212 1212121212"
        + " 1202121121 2212111111 1110000000 0000000010 0000000000 0000000111 1011000100 01").replace(" ", "");

    public byte opcode;

    /**
     * The opcode of the instruction's family, such as iload for iload_2; its own opcode otherwise.
     */
    public byte canonicalOpcode() {
        return (byte) canonical(opcode & 0xff);
    }

    static int canonical(int o) {
        return o >= 2 && o <= 15 ? (o < 9 ? 3 : o < 11 ? 9 : o < 14 ? 11 : 14) // xconst_n
            : o >= 26 && o <= 45 ? 21 + (o - 26) / 4 // xload_n
            : o >= 59 && o <= 78 ? 54 + (o - 59) / 4 // xstore_n
            : o == 19 ? 18 // ldc_w
            : o >= 200 ? o - 33 // goto_w, jsr_w
            : o;
    }

    /**
     * This instruction in its shortest encoding.
     */
    public abstract Instruction resolve();

    /**
     * The bytes the instruction takes at the given offset, a wide prefix included.
     */
    public abstract int computeSize(int offset);

    public abstract void accept(Clazz clazz, Method method, CodeAttribute codeAttribute, int offset, InstructionVisitor visitor);

    /**
     * Writes the opcode, with a wide prefix where needed, then the operands.
     */
    public void emit(byte[] code, int offset) {
        code[offset] = opcode;
        write(code, offset + 1);
    }

    protected abstract void parse(byte[] code, int offset);

    protected abstract void write(byte[] code, int offset);

    /**
     * The stack slots the instruction pops.
     */
    public int stackPopCount(Clazz clazz) {
        return POPS.charAt(opcode & 0xff) - '0';
    }

    /**
     * The stack slots the instruction pushes.
     */
    public int stackPushCount(Clazz clazz) {
        return PUSHES.charAt(opcode & 0xff) - '0';
    }

    /**
     * Decodes the instruction at the given offset of a code array.
     */
    public static Instruction create(byte[] code, int offset) {
        boolean wide = code[offset] == (byte) 196;
        if (wide) {
            offset++;
        }
        byte opcode = code[offset];
        int o = opcode & 0xff;
        Instruction instruction;
        if (o >= 21 && o <= 78 && (o <= 45 || o >= 54) || o == 132 || o == 169) {
            VariableInstruction variable = new VariableInstruction(opcode, 0);
            variable.wide = wide;
            instruction = variable;
        } else if (o >= 153 && o <= 168 || o >= 198) {
            instruction = new BranchInstruction(opcode, 0);
        } else if (o == 170) {
            instruction = new TableSwitchInstruction(opcode, 0, 0, 0, null);
        } else if (o == 171) {
            instruction = new LookupSwitchInstruction(opcode, 0, null, null);
        } else if (o >= 18 && o <= 20 || o >= 178 && o != 188 && o != 190 && o != 191 && o != 194 && o != 195) {
            instruction = new ConstantInstruction(opcode, 0);
        } else {
            instruction = new SimpleInstruction(opcode);
        }
        instruction.parse(code, offset + 1);
        return instruction;
    }

    /**
     * Reads a signed big-endian value of 1, 2 or 4 bytes.
     */
    static int read(byte[] code, int offset, int size) {
        int value = code[offset];
        for (int i = 1; i < size; i++) {
            value = value << 8 | code[offset + i] & 0xff;
        }
        return value;
    }

    static void put(byte[] code, int offset, int size, int value) {
        for (int i = size - 1; i >= 0; i--, value >>= 8) {
            code[offset + i] = (byte) value;
        }
    }

    @Override
    public String toString() {
        int o = opcode & 0xff;
        String name = NAMES[o < 26 ? o : o < 46 ? 26 + (o - 26) / 4 : o < 59 ? o - 15 : o < 79 ? 44 + (o - 59) / 4 : o - 30];
        return name.endsWith("_") ? name + (o - (o < 59 ? 26 : 59)) % 4 : name;
    }
}
