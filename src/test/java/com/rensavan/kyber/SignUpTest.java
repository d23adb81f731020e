/*
 * Tests the registration screen against the in-memory FirebaseAuth and database. The tests cover
 * what a successful sign-up writes, that a click with no gender or type does nothing, that a
 * reused or empty email shows "Sign Up Error", that a signed-in user is sent straight on to the
 * main screen, and what the main screen lists. Emails registered here stay taken for the rest of
 * the run, so each literal email belongs to a single test.
 */
package com.rensavan.kyber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class SignUpTest extends AppTest {

    @Test
    public void signUpWritesTheProfileAndOpensTheMainScreen() {
        RegistrationActivity activity = fillSignUp("ana@kyber.pt", "ana", R.id.feminino, R.id.troll, R.id.csgo, R.id.ow);
        activity.findViewById(R.id.register).performClick();
        idle();

        String uid = currentUid();
        Map<String, Object> user = (Map<String, Object>) read("Users/" + uid);
        assertEquals("ana", user.get("username"));
        assertEquals("Feminino", user.get("genero"));
        assertEquals("Troll", user.get("tipo"));
        assertEquals("5/3/2000", user.get("dob"));
        // The order is csgo, lol, r6, ow. Only CS:GO and OW were chosen, so the values are true,
        // false, false, true.
        assertEquals(Arrays.asList(true, false, false, true),
                Arrays.asList(user.get("csgo"), user.get("lol"), user.get("r6"), user.get("ow")));
        assertEquals(Arrays.asList("0", "0", "0"),
                Arrays.asList(user.get("num_pediu"), user.get("num_removeu"), user.get("num_amigos")));
        // Only the type is checked, because the stored picture url is not a fixed value.
        assertTrue(user.get("imagemPerfilUrl") instanceof String);
        // The user's own uid in their own removido is what keeps them off their own main screen.
        assertEquals(true, read("Users/" + uid + "/conecoes/removido/" + uid));
        assertTrue(activity.isFinishing());
        open(activity, MainActivity.class);
    }

    @Test
    public void withoutGenderOrTypeTheClickDoesNothing() {
        RegistrationActivity noGender = fillSignUp("rui@kyber.pt", "rui", R.id.expert);
        noGender.findViewById(R.id.register).performClick();
        RegistrationActivity noType = fillSignUp("rui@kyber.pt", "rui", R.id.masculino);
        noType.findViewById(R.id.register).performClick();
        idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // null means nothing at all was stored under Users.
        assertNull(read("Users"));
        assertNull(shadowOf(noType).getNextStartedActivity());
    }

    @Test
    public void aRefusedSignUpSaysSoAndWritesNothing() {
        fillSignUp("bia@kyber.pt", "bia", R.id.feminino, R.id.casual).findViewById(R.id.register).performClick();
        idle();
        FirebaseAuth.getInstance().signOut();
        // Writes copy the nodes they change, so this map keeps the tree's earlier contents and can
        // be compared after the refusal.
        Object users = read("Users");
        RegistrationActivity again = fillSignUp("bia@kyber.pt", "bea", R.id.masculino, R.id.expert);
        again.findViewById(R.id.register).performClick();
        idle();

        assertEquals("Sign Up Error", ShadowToast.getTextOfLatestToast());
        assertEquals(users, read("Users"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void anEmptyEmailIsRefusedWithoutACrash() {
        // The in-memory FirebaseAuth throws at once for an empty email instead of failing the
        // task. For the test to pass, the click must not let that exception out and must still
        // show the toast.
        RegistrationActivity activity = fillSignUp("", "rui", R.id.masculino, R.id.expert);
        activity.findViewById(R.id.register).performClick();
        idle();

        assertEquals("Sign Up Error", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSignedInUserIsSentOnToTheMainScreen() {
        signUp("ana");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.rensavan.kyber");
        // With ana still signed in, the registration screen must finish and start the main screen
        // at once.
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class, launcher).setup().get();

        assertTrue(activity.isFinishing());
        open(activity, MainActivity.class);
    }

    @Test
    public void theMainScreenListsTheOtherUsersAndOpensTheirProfiles() {
        signUp("bia");
        String bia = currentUid();
        signUp("caio");
        MainActivity main = signUp("ana");
        ListView users = main.findViewById(R.id.users);

        // There are three accounts, but ana is left out of her own list, so the count is 2.
        assertEquals(2, users.getCount());
        // Compared as sets, because the row order depends on the random uids.
        assertEquals(new HashSet<>(Arrays.asList("bia", "caio")),
                new HashSet<>(Arrays.asList(users.getItemAtPosition(0), users.getItemAtPosition(1))));
        // Taps bia's row, whichever of the two positions it ended up in.
        shadowOf(users).performItemClick(users.getItemAtPosition(0).equals("bia") ? 0 : 1);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(PerfilUsersActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bia, profile.getStringExtra("userId"));
        assertEquals(currentUid(), profile.getStringExtra("currentUid"));

        main.findViewById(R.id.perfil).performClick();
        assertEquals(currentUid(), open(main, PerfilActivity.class).getIntent().getStringExtra("currentUid"));
    }
}
