package app.evaluation;

import app.evaluation.value.Value;

import java.util.BitSet;

/**
 * The stack at one point of a method's code, in slots from the bottom, with the instructions that
 * may have pushed each slot.
 */
public class ValueStack {

    final Value[] values;
    final BitSet[] producers;

    ValueStack(Value[] values, BitSet[] producers) {
        this.values = values;
        this.producers = producers;
    }

    public int size() {
        return values.length;
    }

    public Value getTop(int index) {
        return values[values.length - 1 - index];
    }

    /**
     * The offsets of the instructions that pushed the slot at this index from the bottom. The
     * exception caught on entering a handler has the code length plus the handler's offset.
     */
    public BitSet getProducers(int index) {
        return producers[index];
    }
}
