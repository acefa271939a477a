package app.classfile;

/**
 * A field of a program class.
 */
public class ProgramField extends ProgramMember {

    public ProgramField(int accessFlags, int nameIndex, int descriptorIndex) {
        super(accessFlags, nameIndex, descriptorIndex);
    }
}
