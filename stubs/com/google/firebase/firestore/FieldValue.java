// Stand-in for Firestore's FieldValue: increment, resolved against the stored value at write time.
package com.google.firebase.firestore;

public class FieldValue {
    private final long operand;

    private FieldValue(long operand) {
        this.operand = operand;
    }

    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }

    /** A number field gets the operand added; a missing or other field becomes the operand. */
    Object apply(Object old) {
        if (old instanceof Long) {
            return (Long) old + operand;
        }
        return old instanceof Double ? (Double) old + operand : (Object) operand;
    }
}
