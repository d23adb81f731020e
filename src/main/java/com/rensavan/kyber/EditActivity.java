/*
 * Lets a user edit the profile kept in Firebase Realtime Database under Users/<uid>, with the uid
 * taken from the currentUid extra. onCreate binds the form, points mDatabase at that node and
 * calls getUserInfo, which reads the node once and pre-fills the widgets. Tapping the picture
 * opens an image picker, and onActivityResult stores the chosen picture in resultUri. Confirm runs
 * guardarUserInfo, which merges the form into the node, uploads any picked picture to Firebase
 * Storage, stores its download URL and closes the screen.
 */
package com.rensavan.kyber;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class EditActivity extends AppCompatActivity {

    private EditText mUsername, mPassword, mEmail;
    private Button mConfirm, mBack;

    private ImageView mImagemPerfil;

    private FirebaseAuth mAuth;

    /**
     * Points at Users/<userId>; every read in getUserInfo and every write in guardarUserInfo goes
     * through it, so onCreate must set it before either runs.
     */
    private DatabaseReference mDatabase;

    private RadioGroup mRadioGroupGender;
    private RadioGroup mRadioGroupType;
    private DatePicker mDob;
    private Spinner mGender;
    private CheckBox mCsgo, mLol, mR6, mOw;
    private RadioButton mMasculino, mFeminino, mExpert, mCasual, mTroll, mSpeacialist;

    private EditText mUsernameField;

    /**
     * Last values read by getUserInfo (username is also refreshed on save); goToPerfil forwards
     * userType, which stays null if the node had no tipo.
     */
    private String username, userGender, userType, imagemPerfilUrl, csgo, lol, r6, ow;

    private String userId;

    /**
     * Null until a picture is picked in onActivityResult; guardarUserInfo uploads only when it is
     * set, and a later cancelled pick keeps the earlier choice.
     */
    private Uri resultUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        mDob = findViewById(R.id.dob);


        mRadioGroupGender = findViewById(R.id.radioGroupGender);
        mRadioGroupType = findViewById(R.id.radioGroupType);
        mRadioGroupGender = findViewById(R.id.radioGroupGender);
        mRadioGroupType = findViewById(R.id.radioGroupType);

        mCsgo = findViewById(R.id.csgo);
        mLol = findViewById(R.id.lol);
        mR6 = findViewById(R.id.r6);
        mOw = findViewById(R.id.ow);

        mMasculino = findViewById(R.id.masculino);
        mFeminino = findViewById(R.id.feminino);

        mExpert = findViewById(R.id.expert);
        mCasual = findViewById(R.id.casual);
        mTroll = findViewById(R.id.troll);
        mSpeacialist = findViewById(R.id.speacialist);


        mUsernameField = findViewById(R.id.username);

        mImagemPerfil = findViewById(R.id.profileImage);

        mBack = findViewById(R.id.back);

        mConfirm = findViewById(R.id.confirm);

        mAuth = FirebaseAuth.getInstance();

        Bundle extras = getIntent().getExtras();
        // Requires the launching intent to carry the currentUid extra, which PerfilActivity's edit
        // button supplies.
        userId = extras.getString("currentUid");

        mDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child(userId);

        getUserInfo();


        mImagemPerfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardarUserInfo();
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Reads both radio groups and returns without writing if either has no choice, turns the four
     * checkboxes into booleans, formats the date, merges everything into the user node and then
     * handles the picture. Every path past the radio checks ends in finish(), and the asynchronous
     * database writes are not awaited first.
     */
    private void guardarUserInfo() {
        int generoEscolhido = mRadioGroupGender.getCheckedRadioButtonId();
        // getCheckedRadioButtonId yields -1 when nothing is checked, and findViewById(-1) finds no
        // view, so the null test below catches an empty group.
        final RadioButton radioButtonGender = findViewById(generoEscolhido);

        // nothing is saved until a gender is selected
        if (radioButtonGender == null || radioButtonGender.getText() == null) {
            return;
        }

        int tipoEscolhido = mRadioGroupType.getCheckedRadioButtonId();
        final RadioButton radioButtonType = findViewById(tipoEscolhido);

        // The same rule applies to the player type: if no type is checked, the method returns and
        // nothing is written.
        if (radioButtonType == null || radioButtonType.getText() == null) {
            return;
        }

        // Each game flag is stored as a JSON boolean; getUserInfo reads it back with toString, so
        // true comes back as "true" and re-checks the box.
        Boolean db_csgo;
        if (mCsgo.isChecked()) {
            db_csgo = true;
        } else {
            db_csgo = false;
        }

        Boolean db_lol;
        if (mLol.isChecked()) {
            db_lol = true;
        } else {
            db_lol = false;
        }

        Boolean db_r6;
        if (mR6.isChecked()) {
            db_r6 = true;
        } else {
            db_r6 = false;
        }

        Boolean db_ow;
        if (mOw.isChecked()) {
            db_ow = true;
        } else {
            db_ow = false;
        }

        int dia = mDob.getDayOfMonth();
        // DatePicker months are zero-based
        int mes = mDob.getMonth() + 1;
        int ano = mDob.getYear();

        // No zero padding: 7 March 1998 gives day 7, getMonth 2 plus 1 = 3 and year 1998, so
        // "7/3/1998"; getUserInfo splits on "/" to reverse this.
        String dob = Integer.toString(dia) + "/" + Integer.toString(mes) + "/" + Integer.toString(ano);

        username = mUsernameField.getText().toString();

        // updateChildren merges, so only these eight keys are overwritten; other children of the
        // node, such as imagemPerfilUrl and the num_* counters, keep their values.
        Map userInfo = new HashMap();
        userInfo.put("username", username);
        userInfo.put("genero", radioButtonGender.getText().toString());
        userInfo.put("tipo", radioButtonType.getText().toString());
        userInfo.put("csgo", db_csgo);
        userInfo.put("lol", db_lol);
        userInfo.put("r6", db_r6);
        userInfo.put("ow", db_ow);
        userInfo.put("dob", dob);
        mDatabase.updateChildren(userInfo);

        if(resultUri != null){
            // There is one object per user at imagensPerfil/<userId>, so each new upload replaces
            // that user's previous picture.
            final StorageReference filepath = FirebaseStorage.getInstance().getReference().child("imagensPerfil").child(userId);
            Bitmap bitmap = null;

            try {
                // Decodes the full picked image from its content URI; an IOException is only
                // printed and leaves bitmap null for the check below.
                bitmap = MediaStore.Images.Media.getBitmap(getApplication().getContentResolver(), resultUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A picture that can't be decoded is not uploaded; the screen closes as on a failed upload.
            if (bitmap == null) {
                finish();
                return;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes the image as JPEG at quality 20 on the 0 to 100 scale, which trades
            // detail for a much smaller upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
            byte[] data = baos.toByteArray();
            UploadTask uploadTask = filepath.putBytes(data);

            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failed upload still closes the screen; the fields merged above stay saved,
                    // and only the picture URL is left unchanged.
                    finish();
                }
            });

            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // The URL of the stored object is what both activities later read from
                    // imagemPerfilUrl and hand to Glide.
                    Uri downloadUrl = taskSnapshot.getDownloadUrl();

                    Map userInfo = new HashMap();
                    userInfo.put("imagemPerfilUrl", downloadUrl.toString());
                    mDatabase.updateChildren(userInfo);

                    finish();
                }
            });
        }else{
            finish();
        }

    }

    /**
     * Reads the user node once with a single-value listener rather than a live one and pre-fills
     * the form; each key is applied only if present, so a missing key leaves its widget as laid
     * out.
     */
    public void getUserInfo(){
        mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An absent or childless node skips everything and leaves the form blank for a
                // first edit.
                if(dataSnapshot.exists() && dataSnapshot.getChildrenCount() > 0){
                    Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                    if(map.get("username") != null){
                        username = map.get("username").toString();
                        mUsernameField.setText(username);
                    }

                    if(map.get("genero") != null){
                        userGender = map.get("genero").toString();
                        // Only the exact texts below re-check a button. guardarUserInfo saves the
                        // button's visible text, so a stored value that matches no case leaves
                        // both buttons unchecked, and saving then stops at the gender check until
                        // one is chosen.
                        switch(userGender){
                            case "Masculino":
                                mMasculino.setChecked(true);
                                break;
                            case "Feminino":
                                mFeminino.setChecked(true);
                                break;

                        }
                    }

                    if(map.get("tipo") != null){
                        userType = map.get("tipo").toString();
                        switch(userType){
                            case "Expert":
                                mExpert.setChecked(true);
                                break;
                            case "Speacialist":
                                mSpeacialist.setChecked(true);
                                break;
                            case "Troll":
                                mTroll.setChecked(true);
                                break;
                            case "Casual":
                                mCasual.setChecked(true);
                                break;

                        }
                    }

                    if(map.get("tipo") != null) {
                        userType = map.get("tipo").toString();
                    }

                    // dob is stored day first as "d/m/yyyy", with months counted from 1.
                    if(map.get("dob") != null){
                        // For "7/3/1998" this gives updateDate(1998, 2, 7); a value without three
                        // numeric parts makes the parse throw.
                        String[] data = map.get("dob").toString().split("/");
                        mDob.updateDate(Integer.parseInt(data[2]), Integer.parseInt(data[1]) - 1, Integer.parseInt(data[0]));
                    }


                    if(map.get("csgo") != null){
                        csgo = map.get("csgo").toString();
                        // Only the exact text "true" checks the box; any other stored value clears
                        // it.
                        if("true".equals(csgo)){
                            mCsgo.setChecked(true);
                        }else{
                            mCsgo.setChecked(false);
                        }
                    }

                    if(map.get("lol") != null){
                        lol = map.get("lol").toString();
                        if("true".equals(lol)){
                            mLol.setChecked(true);
                        }else{
                            mLol.setChecked(false);
                        }
                    }

                    if(map.get("r6") != null){
                        r6 = map.get("r6").toString();
                        if("true".equals(r6)){
                            mR6.setChecked(true);
                        }else{
                            mR6.setChecked(false);
                        }
                    }

                    if(map.get("ow") != null){
                        ow = map.get("ow").toString();
                        if("true".equals(ow)){
                            mOw.setChecked(true);
                        }else{
                            mOw.setChecked(false);
                        }
                    }


                    // Cancels any Glide load still pending for this view before a new one starts.
                    Glide.clear(mImagemPerfil);
                    if(map.get("imagemPerfilUrl") != null) {
                        imagemPerfilUrl = map.get("imagemPerfilUrl").toString();
                        switch (imagemPerfilUrl) {
                            // The stored value "default" loads the launcher icon; any other value
                            // is treated as an image URL for Glide.
                            case "default":
                                Glide.with(getApplication()).load(R.mipmap.ic_launcher).into(mImagemPerfil);
                                break;
                            default:
                                Glide.with(getApplication()).load(imagemPerfilUrl).into(mImagemPerfil);
                                break;
                        }

                    }
                }
            }

            // A cancelled read is ignored, so the form keeps whatever it shows.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Accepts only request code 1 with RESULT_OK, so a cancelled pick keeps the previous
     * resultUri; the picture shows at once but is uploaded only when confirm is pressed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            resultUri = data.getData();
            mImagemPerfil.setImageURI(resultUri);
        }
    }

    /**
     * Signs the current Firebase user out, then opens PerfilActivity with this user's id and the
     * tipo last read by getUserInfo, which is null if none was loaded.
     */
    public void goToPerfil(View view) {
        mAuth.signOut();

        Intent intent = new Intent(this, PerfilActivity.class);
        intent.putExtra("userType", userType);
        intent.putExtra("currentUid", userId);
        startActivity(intent);
    }
}
