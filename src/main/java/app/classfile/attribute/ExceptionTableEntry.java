package app.classfile.attribute;

/**
 * One entry of a code attribute's exception table: the handler at handlerPC catches catchType (a
 * class constant index, 0 for any) thrown between startPC and endPC.
 */
public class ExceptionTableEntry {

    public int startPC;
    public int endPC;
    public int handlerPC;
    public int catchType;

    public ExceptionTableEntry(int startPC, int endPC, int handlerPC, int catchType) {
        this.startPC = startPC;
        this.endPC = endPC;
        this.handlerPC = handlerPC;
        this.catchType = catchType;
    }
}
