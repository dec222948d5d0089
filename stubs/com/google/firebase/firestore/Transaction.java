// Stand-in for Firestore's Transaction: reads the current documents; its writes apply together at the end.
package com.google.firebase.firestore;

public class Transaction {
    final WriteBatch batch = new WriteBatch();

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    public DocumentSnapshot get(DocumentReference ref) throws FirebaseFirestoreException {
        return ref.snapshot();
    }

    public Transaction delete(DocumentReference ref) {
        batch.delete(ref);
        return this;
    }
}
