/*
 * Shows one user's profile, read-only, from the Firebase Realtime Database node Users/<uid>, with
 * the uid taken from the currentUid extra. onCreate binds the views, wires the edit button to
 * EditActivity with the same uid, points mDatabase at the node and calls getUserInfo. getUserInfo
 * reads the node once and copies each present value into its view. The four game flags decide
 * whether each game's label and icon are shown.
 */
package com.rensavan.kyber;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

public class PerfilActivity extends AppCompatActivity {

    private TextView username;
    private TextView genero;
    /**
     * These views show the num_pediu, num_amigos and num_removeu counters as plain text; nothing
     * in this screen changes the counters.
     */
    private TextView pediu;
    private TextView amigos;
    private TextView removeu;
    private TextView tipo;
    private TextView dob;

    /**
     * Each game has a label here and an icon below, and getUserInfo shows or hides the pair
     * together from the same flag.
     */
    private TextView csgo;
    private TextView lol;
    private TextView r6;
    private TextView ow;

    private ImageView iconCsgo;
    private ImageView iconLol;
    private ImageView iconR6;
    private ImageView iconOw;

    private ImageView imagemPerfil;

    private Button mEditar;

    /**
     * String copies of the last values read by getUserInfo, set into the views as they arrive.
     */
    private String usernameTexto, generoTexto, tipoTexto, imagemPerfilUrl, dobTexto, csgoTexto, lolTexto, r6Texto, owTexto, amigosTexto, pediuTexto, removeuTexto;

    private String userId;
    private DatabaseReference mDatabase;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);

        Bundle extras = getIntent().getExtras();
        // Requires the currentUid extra; the same value is forwarded to EditActivity so that both
        // screens address the same node.
        userId = extras.getString("currentUid");

        username = findViewById(R.id.username);

        tipo = findViewById(R.id.tipo);

        genero = findViewById(R.id.genero);

        dob = findViewById(R.id.dob);

        csgo = findViewById(R.id.csgo);
        lol = findViewById(R.id.lol);
        r6 = findViewById(R.id.r6);
        ow = findViewById(R.id.ow);

        pediu = findViewById(R.id.pediu);
        amigos = findViewById(R.id.amigos);
        removeu = findViewById(R.id.removeu);


        iconCsgo = findViewById(R.id.iconCsgo);
        iconLol = findViewById(R.id.iconLol);
        iconR6 = findViewById(R.id.iconR6);
        iconOw = findViewById(R.id.iconOw);

        mEditar = findViewById(R.id.editarPerfil);
        mEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // EditActivity reads the uid under the same currentUid key.
                Intent intent = new Intent(PerfilActivity.this, EditActivity.class);
                intent.putExtra("currentUid", userId);
                startActivity(intent);
            }
        });

        imagemPerfil = findViewById(R.id.imagemPerfil);


        // EditActivity writes to this same Users/<uid> path, so saved edits land in the node read
        // here.
        mDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child(userId);

        getUserInfo();
    }

    /**
     * Reads the node once with a single-value listener rather than a live one, so later changes,
     * such as those saved in EditActivity, appear only when getUserInfo runs again.
     */
    public void getUserInfo() {
        mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing or empty node skips all updates, and the views keep their layout text.
                if(dataSnapshot.exists() && dataSnapshot.getChildrenCount() > 0){
                    Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                    if(map.get("username") != null){
                        usernameTexto = map.get("username").toString();
                        username.setText(usernameTexto);
                    }

                    if(map.get("tipo") != null){
                        tipoTexto = map.get("tipo").toString();
                        tipo.setText(tipoTexto);
                    }

                    if(map.get("genero") != null){
                        generoTexto = map.get("genero").toString();
                        genero.setText(generoTexto);
                    }

                    //tipo
                    if(map.get("tipo") != null){
                        tipoTexto = map.get("tipo").toString();
                        tipo.setText(tipoTexto);
                    }

                    //dob
                    if(map.get("dob") != null){
                        dobTexto = map.get("dob").toString();
                        dob.setText(dobTexto);
                    }

                    //amigos
                    if(map.get("num_amigos") != null){
                        // Values are shown through toString, so a stored integer 3 displays as
                        // "3"; a missing key leaves the view's layout text.
                        amigosTexto = map.get("num_amigos").toString();
                        amigos.setText(amigosTexto);
                    }

                    //removeu
                    if(map.get("num_removeu") != null){
                        removeuTexto = map.get("num_removeu").toString();
                        removeu.setText(removeuTexto);
                    }

                    //pediu
                    if(map.get("num_pediu") != null){
                        pediuTexto = map.get("num_pediu").toString();
                        pediu.setText(pediuTexto);
                    }

                    //jogos
                    if(map.get("csgo") != null){
                        // EditActivity stores these flags as booleans, whose toString is "true" or
                        // "false". Only "true" shows the label and icon; any other value removes
                        // both from the layout with GONE, and a missing key leaves their layout
                        // visibility unchanged.
                        csgoTexto = map.get("csgo").toString();
                        if("true".equals(csgoTexto)){
                            csgo.setVisibility(View.VISIBLE);
                            iconCsgo.setVisibility(View.VISIBLE);
                        }else{
                            csgo.setVisibility(View.GONE);
                            iconCsgo.setVisibility(View.GONE);
                        }
                    }

                    if(map.get("lol") != null){
                        lolTexto = map.get("lol").toString();
                        if("true".equals(lolTexto)){
                            lol.setVisibility(View.VISIBLE);
                            iconLol.setVisibility(View.VISIBLE);

                        }else{
                            lol.setVisibility(View.GONE);
                            iconLol.setVisibility(View.GONE);
                        }
                    }

                    if(map.get("r6") != null){
                        r6Texto = map.get("r6").toString();
                        if("true".equals(r6Texto)){
                            r6.setVisibility(View.VISIBLE);
                            iconR6.setVisibility(View.VISIBLE);
                        }else{
                            r6.setVisibility(View.GONE);
                            iconR6.setVisibility(View.GONE);
                        }
                    }

                    if(map.get("ow") != null){
                        owTexto = map.get("ow").toString();
                        if("true".equals(owTexto)){
                            ow.setVisibility(View.VISIBLE);
                            iconOw.setVisibility(View.VISIBLE);
                        }else{
                            ow.setVisibility(View.GONE);
                            iconOw.setVisibility(View.GONE);
                        }
                    }

                    // Cancels any pending Glide load into this view before the next one starts.
                    Glide.clear(imagemPerfil);
                    if(map.get("imagemPerfilUrl") != null) {
                        imagemPerfilUrl = map.get("imagemPerfilUrl").toString();
                        switch (imagemPerfilUrl) {
                            // The stored value "default" shows the launcher icon; any other value
                            // is loaded by Glide as an image URL, the kind EditActivity writes
                            // after an upload.
                            case "default":
                                Glide.with(getApplication()).load(R.mipmap.ic_launcher).into(imagemPerfil);
                                break;
                            default:
                                Glide.with(getApplication()).load(imagemPerfilUrl).into(imagemPerfil);
                                break;
                        }

                    }
                }
            }

            // A cancelled read is ignored, so the views keep their layout content.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
