/*
 * Checks what the request button on another user's profile writes. Each test signs up bia, then
 * ana, so ana is the signed-in viewer and bia is the only other user on her main screen. The first
 * test sends a one-way request. The second first stores the entry bia's earlier request would have
 * left, then checks that ana's request makes them friends.
 */
package com.rensavan.kyber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import java.util.Arrays;

public class FriendRequestTest extends AppTest {

    /** Taps the first user on the main screen and opens the profile that it starts. */
    private static PerfilUsersActivity tapFirstUser(MainActivity main) {
        // Position 0 can only be bia: ana's own uid sits in her own removido, so the main screen
        // leaves her out.
        shadowOf((ListView) main.findViewById(R.id.users)).performItemClick(0);
        return open(main, PerfilUsersActivity.class);
    }

    @Test
    public void aRequestMarksTheViewerAcceptedAndCountsIt() {
        signUp("bia");
        String bia = currentUid();
        PerfilUsersActivity perfil = tapFirstUser(signUp("ana"));
        String ana = currentUid();

        // The type and date come from the defaults used by signUp and fillSignUp.
        assertEquals(Arrays.asList("bia", "Troll", "5/3/2000"),
                Arrays.asList(text(perfil, R.id.username), text(perfil, R.id.tipo), text(perfil, R.id.dob)));
        assertEquals(View.GONE, perfil.findViewById(R.id.editarPerfil).getVisibility());
        perfil.findViewById(R.id.pedido).performClick();
        idle();

        // A one-way request marks the requester as accepted under the other user's node. The
        // counters are stored as strings, and no friendship is created yet.
        assertEquals(true, read("Users/" + bia + "/conecoes/aceite/" + ana));
        assertEquals("1", read("Users/" + ana + "/num_pediu"));
        assertEquals("0", read("Users/" + ana + "/num_amigos"));
        assertNull(read("Users/" + ana + "/conecoes/amigos"));
        assertNull(read("Users/" + bia + "/conecoes/amigos"));
    }

    @Test
    public void whenTheOtherAskedFirstBothGetTheSameChat() {
        signUp("bia");
        String bia = currentUid();
        MainActivity main = signUp("ana");
        String ana = currentUid();
        // what bia's request to ana left behind
        FirebaseDatabase.getInstance().getReference().child("Users").child(ana)
                .child("conecoes").child("aceite").child(bia).setValue(true);

        tapFirstUser(main).findViewById(R.id.pedido).performClick();
        idle();

        // A mutual request creates amigos entries on both sides.
        Object chat = read("Users/" + ana + "/conecoes/amigos/" + bia + "/ChatId");
        assertNotNull(chat);
        // Both entries must hold the same ChatId, or the two users would open different chats.
        assertEquals(chat, read("Users/" + bia + "/conecoes/amigos/" + ana + "/ChatId"));
        assertEquals("1", read("Users/" + ana + "/num_amigos"));
    }
}
