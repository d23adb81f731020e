/*
 * Base for the Robolectric tests. Because FirebaseAuth and FirebaseDatabase are each one shared
 * instance for the whole process, the reset before each test is what keeps tests apart. The
 * helpers act only through clicks and intents, then idle the main looper, because database reads
 * are posted there and run only when it idles. signUp chains fillSignUp, a register click, a
 * picture override and open, so it hands back a main screen with the new user signed in.
 */
package com.rensavan.kyber;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts each test signed out with an empty database, and drives the screens as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Counts accounts so that each signUp uses a fresh email. This matters because emails taken in
     * earlier tests stay taken: the reset signs out and empties the tree, but never forgets
     * registered emails. The count is never reset, so it never repeats.
     */
    private static int accounts;

    @Before
    public void signedOutAndEmpty() {
        FirebaseAuth.getInstance().signOut();
        // A null written at the root empties the whole tree.
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    static void idle() {
        // Runs everything posted to the main thread so far, which includes pending database reads
        // and the screens' callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the database holds at a path such as "Users/uid/tipo". */
    static Object read(String path) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        for (String key : path.split("/")) {
            ref = ref.child(key);
        }
        // A one-element array lets the anonymous listener hand back a value, since it can only
        // capture final locals.
        final Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Without this idle the read has not run yet, and null would be returned whatever is
        // stored.
        idle();
        return value[0];
    }

    /** Opens, as Android would, the activity that from started, after checking its class. */
    static <T extends Activity> T open(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the queue. If nothing was started, it is
        // null and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume with the given intent and its
        // extras. The idle after it delivers the reads the activity made in onCreate.
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /** Fills the sign-up form, leaving gender and type to choose (by button id), and leaves it unsent. */
    static RegistrationActivity fillSignUp(String email, String username, int... choices) {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText("secret1");
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((DatePicker) activity.findViewById(R.id.dob)).updateDate(2000, 2, 5);
        for (int choice : choices) {
            // Each id is clicked once, which checks a radio button or turns a check box on.
            activity.findViewById(choice).performClick();
        }
        return activity;
    }

    /** Signs a new user up through the app as Feminino, Troll, playing CS:GO and OW; returns the main screen that opens. */
    static MainActivity signUp(String username) {
        RegistrationActivity activity = fillSignUp("user" + ++accounts + "@kyber.pt", username,
                R.id.feminino, R.id.troll, R.id.csgo, R.id.ow);
        activity.findViewById(R.id.register).performClick();
        idle();
        // The picture that sign-up stores is on Firebase's servers; "default" keeps tests off the network.
        FirebaseDatabase.getInstance().getReference().child("Users").child(currentUid())
                .child("imagemPerfilUrl").setValue("default");
        // Fails unless registration has started MainActivity.
        return open(activity, MainActivity.class);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String currentUid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }
}
