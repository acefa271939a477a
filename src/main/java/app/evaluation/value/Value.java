package app.evaluation.value;

/**
 * The computational type of a stack entry; a category-2 value (long, double) fills two slots.
 */
public enum Value {
    INT, LONG, FLOAT, DOUBLE, REFERENCE;

    /**
     * 0 for int, 1 long, 2 float, 3 double, 4 reference.
     */
    public int computationalType() {
        return ordinal();
    }

    public boolean isCategory2() {
        return this == LONG || this == DOUBLE;
    }
}
