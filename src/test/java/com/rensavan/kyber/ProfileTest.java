/*
 * Tests the own-profile screen, the editor and the picture upload. Real graphics are needed so
 * picked images actually decode. The helpers reach the editor the way a user does: the main
 * screen's perfil button opens PerfilActivity, and editarPerfil opens EditActivity, each checked
 * by open. The tests check that sign-up's fields show on the profile, that confirm merges edits
 * into the user node, that a user with no tipo cannot save, and that a picked picture is stored as
 * JPEG and shown. They also check that an undecodable picture leaves the url as "default", and
 * that the editor's perfil button signs out.
 */
package com.rensavan.kyber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

/** Real graphics, so that a picked picture is decoded, compressed and read back as on a phone. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

    private static PerfilActivity ownProfile(MainActivity main) {
        main.findViewById(R.id.perfil).performClick();
        return open(main, PerfilActivity.class);
    }

    private static EditActivity editProfile(MainActivity main) {
        PerfilActivity perfil = ownProfile(main);
        perfil.findViewById(R.id.editarPerfil).performClick();
        return open(perfil, EditActivity.class);
    }

    @Test
    public void ownProfileShowsTheStoredFieldsAndOpensTheEditor() {
        PerfilActivity perfil = ownProfile(signUp("ana"));

        // The three counters show "0", as sign-up stores them.
        assertEquals(Arrays.asList("ana", "Troll", "Feminino", "5/3/2000", "0", "0", "0"), Arrays.asList(
                text(perfil, R.id.username), text(perfil, R.id.tipo), text(perfil, R.id.genero), text(perfil, R.id.dob),
                text(perfil, R.id.pediu), text(perfil, R.id.amigos), text(perfil, R.id.removeu)));
        // Sign-up chose CS:GO and OW, so CS:GO's entry and icon are shown. LoL was not chosen, so
        // both of its views are GONE.
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.csgo).getVisibility());
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.iconCsgo).getVisibility());
        assertEquals(View.GONE, perfil.findViewById(R.id.lol).getVisibility());
        assertEquals(View.GONE, perfil.findViewById(R.id.iconLol).getVisibility());
        // The request button is hidden when the viewer is looking at their own profile.
        assertEquals(View.GONE, perfil.findViewById(R.id.pedido).getVisibility());

        perfil.findViewById(R.id.editarPerfil).performClick();
        // The editor must receive the viewer's uid as its extra.
        assertEquals(currentUid(), open(perfil, EditActivity.class).getIntent().getStringExtra("currentUid"));
    }

    @Test
    public void editingLoadsTheFormAndMergesTheChanges() {
        EditActivity edit = editProfile(signUp("ana"));
        assertEquals("ana", text(edit, R.id.username));
        assertTrue(((RadioButton) edit.findViewById(R.id.feminino)).isChecked());
        assertTrue(((RadioButton) edit.findViewById(R.id.troll)).isChecked());
        assertTrue(((CheckBox) edit.findViewById(R.id.csgo)).isChecked());
        assertFalse(((CheckBox) edit.findViewById(R.id.lol)).isChecked());

        ((EditText) edit.findViewById(R.id.username)).setText("ana maria");
        edit.findViewById(R.id.masculino).performClick();
        edit.findViewById(R.id.expert).performClick();
        // LoL starts unchecked, so one click turns it on. CS:GO is left as it was.
        edit.findViewById(R.id.lol).performClick();
        edit.findViewById(R.id.confirm).performClick();
        idle();

        Map<String, Object> user = (Map<String, Object>) read("Users/" + currentUid());
        // dob, csgo and the counters were not touched in the form, yet must still be there, so
        // confirm merged the changes rather than replacing the node.
        assertEquals(Arrays.asList("ana maria", "Masculino", "Expert", "5/3/2000", true, true, "0", "0", "0"), Arrays.asList(
                user.get("username"), user.get("genero"), user.get("tipo"), user.get("dob"), user.get("csgo"), user.get("lol"),
                user.get("num_pediu"), user.get("num_removeu"), user.get("num_amigos")));
        // After a successful save, the editor closes.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void withNoTypeSelectedConfirmSavesNothing() {
        MainActivity main = signUp("ana");
        // Removing tipo makes the editor open with no type selected.
        FirebaseDatabase.getInstance().getReference().child("Users").child(currentUid()).child("tipo").setValue(null);
        EditActivity edit = editProfile(main);

        ((EditText) edit.findViewById(R.id.username)).setText("bia");
        edit.findViewById(R.id.confirm).performClick();
        idle();

        // The username is still "ana", so nothing was written, and the editor stays open.
        assertEquals("ana", read("Users/" + currentUid() + "/username"));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aPickedPictureIsUploadedAndItsUrlStored() throws Exception {
        EditActivity edit = editProfile(signUp("ana"));
        File picture = File.createTempFile("picked", ".png");
        picture.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 4x4 PNG, small but a real image that native graphics can decode.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        edit.findViewById(R.id.profileImage).performClick();
        // Tapping the picture must start an ACTION_PICK for a result. This call also takes it off
        // the queue.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns the temp file as if the user had chosen it in a gallery.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        edit.findViewById(R.id.confirm).performClick();
        idle();

        // The stored url must open through the content resolver and decode as JPEG, so the editor
        // re-encoded the PNG before upload.
        Uri url = Uri.parse((String) read("Users/" + currentUid() + "/imagemPerfilUrl"));
        BitmapFactory.Options stored = new BitmapFactory.Options();
        try (InputStream in = edit.getContentResolver().openInputStream(url)) {
            assertNotNull(BitmapFactory.decodeStream(in, null, stored));
        }
        assertEquals("image/jpeg", stored.outMimeType);
        assertTrue(edit.isFinishing());

        PerfilActivity perfil = Robolectric.buildActivity(PerfilActivity.class,
                new Intent().putExtra("currentUid", currentUid())).setup().get();
        ImageView shown = perfil.findViewById(R.id.imagemPerfil);
        // Waits at most 50 × 100 ms, about five seconds, idling each time so the main-thread step
        // that shows the image can run.
        for (int wait = 0; wait < 50 && shown.getDrawable() == null; wait++) {
            Thread.sleep(100); // Glide decodes on its own threads, then shows on the main one
            idle();
        }
        assertNotNull(shown.getDrawable());
    }

    /** A picked file that can't be decoded: getBitmap throws, as it does on a phone. */
    @Implements(MediaStore.Images.Media.class)
    public static class UndecodablePicture {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri url) throws IOException {
            throw new IOException("cannot decode " + url);
        }
    }

    @Test
    @Config(shadows = UndecodablePicture.class)
    public void aPictureThatCannotBeDecodedIsNotUploaded() {
        EditActivity edit = editProfile(signUp("ana"));
        edit.findViewById(R.id.profileImage).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/broken.jpg")));
        edit.findViewById(R.id.confirm).performClick();
        idle();

        // "default" is what signUp wrote, so nothing was uploaded, yet the editor still closes.
        assertEquals("default", read("Users/" + currentUid() + "/imagemPerfilUrl"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void goToPerfilSignsOutAndOpensTheProfile() {
        EditActivity edit = editProfile(signUp("ana"));
        String uid = currentUid();
        // The editor's perfil button signs the user out, yet still passes the uid on to the
        // profile it opens.
        edit.findViewById(R.id.perfil).performClick();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(uid, open(edit, PerfilActivity.class).getIntent().getStringExtra("currentUid"));
    }
}
