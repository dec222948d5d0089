package xyz.talrolor.zingo.zingoapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shared steps of the screen tests: other clients' writes, reads of the backend, started screens, shown texts. */
public class TestSupport {

    /** Merges key/value pairs into a Firestore document, as another client would, and lets it arrive. */
    public static void put(String path, Object... keysAndValues) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        ref(path).set(data, SetOptions.merge());
        ShadowLooper.idleMainLooper();
    }

    /** The Firestore document at path, as it is now. */
    public static DocumentSnapshot doc(String path) {
        ShadowLooper.idleMainLooper();
        Task<DocumentSnapshot> task = ref(path).get();
        ShadowLooper.idleMainLooper();
        return task.getResult();
    }

    /** The Realtime Database value at path, as it is once every pending write has arrived. */
    public static Object realtime(String path) {
        ShadowLooper.idleMainLooper();
        final List<Object> value = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                value.add(snapshot.getValue());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        ShadowLooper.idleMainLooper();
        return value.get(0);
    }

    /** The document at a path of collection/document pairs, e.g. "Users/u1". */
    public static DocumentReference ref(String path) {
        String[] parts = path.split("/");
        DocumentReference ref = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]);
        for (int i = 2; i < parts.length; i += 2) {
            ref = ref.collection(parts[i]).document(parts[i + 1]);
        }
        return ref;
    }

    /** The activities started since the last call, the latest first. */
    public static List<Intent> started() {
        ShadowLooper.idleMainLooper();
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            intents.add(intent);
        }
        return intents;
    }

    public static Intent find(List<Intent> intents, Class<?> activity) {
        for (Intent intent : intents) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The text of the TextView with this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The item view at position, once the list is laid out on a 480x800 screen. */
    public static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(RecyclerView list, int position, int id) {
        return text(row(list, position), id);
    }
}
