/*
 * Shows another user's profile, read from the Firebase Realtime Database node Users/<userId>, and
 * lets the viewer send that user a connection request. onCreate takes the profile owner's id and
 * the viewer's id from the intent, binds the views and triggers one read that fills texts, game
 * badges and the picture. Pressing the request button runs enviarPedido. It marks the viewer as
 * accepted under the owner's connections, then calls isConnectionMatch. That method checks whether
 * the owner had already accepted the viewer; if so, it creates a shared chat id and bumps the
 * viewer's friend counter. Each counter update reads the viewer's node, adds one and writes the
 * value back as a string.
 */
package com.rensavan.kyber;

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

public class PerfilUsersActivity extends AppCompatActivity {

    /**
     * The *Texto fields keep the last strings read for display. The mNum_* fields are scratch
     * strings used only while incrementing the counters.
     */
    private String currentUid, userId, pediuTexto, amigosTexto, removeuTexto, usernameTexto, tipoTexto,
            generoTexto,dobTexto,csgoTexto,lolTexto,r6Texto,owTexto,imagemPerfilUrl,mNum_pediu,mNum_amigos,mNum_removeu;

    private DatabaseReference mDatabase, usersDb;
    private TextView pediu, amigos, removeu, username,tipo,genero,dob,csgo,lol,r6,ow;
    private int num_pediu, num_amigos, num_removeu;
    private ImageView imagemPerfil, iconCsgo, iconLol, iconR6, iconOw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);

        // getExtras() returns null when the intent carries no extras, so this activity must be
        // started with both "userId" and "currentUid" set.
        userId = getIntent().getExtras().getString("userId");
        currentUid = getIntent().getExtras().getString("currentUid");

        username = findViewById(R.id.username);
        tipo = findViewById(R.id.tipo);
        genero = findViewById(R.id.genero);
        dob = findViewById(R.id.dob);
        csgo= findViewById(R.id.csgo);
        lol= findViewById(R.id.lol);
        r6= findViewById(R.id.r6);
        ow= findViewById(R.id.ow);
        // Textviews referentes ao num_amigos,pediu e removeu
        pediu= findViewById(R.id.pediu);
        amigos= findViewById(R.id.amigos);
        removeu= findViewById(R.id.removeu);
        //informação boleana dos jogos sobre imagens
        iconCsgo = findViewById(R.id.iconCsgo);
        iconLol = findViewById(R.id.iconLol);
        iconR6 = findViewById(R.id.iconR6);
        iconOw = findViewById(R.id.iconOw);

        imagemPerfil = findViewById(R.id.imagemPerfil);

        // On another user's profile the request button takes the place of the edit button.
        findViewById(R.id.editarPerfil).setVisibility(View.GONE);
        Button pedido = findViewById(R.id.pedido);
        pedido.setVisibility(View.VISIBLE);
        pedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarPedido();
            }
        });


        // mDatabase reads only the profile owner's node. usersDb is the parent node, used to write
        // under both the owner's and the viewer's ids.
        mDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child(userId);
        usersDb = FirebaseDatabase.getInstance().getReference().child("Users");

        // A single read is made, so changes made while the screen is open are not shown until it
        // is recreated.
        getUserInfo();

    }



    public void getUserInfo(){
        // Single-value listeners fire once, and the Firebase Android callbacks arrive on the main
        // thread, which is why views are updated directly inside them.
        mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                  // A missing or childless node leaves every view in the state the layout gives
                  // it.
                  if(dataSnapshot.exists() && dataSnapshot.getChildrenCount()>0){
                      // A node with children is delivered as a Map keyed by child name, so each
                      // field is looked up by its key below.
                      Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();

                      if(map.get("username")!=null){
                          usernameTexto = map.get("username").toString();
                          username.setText(usernameTexto);
                      }
                      if(map.get("tipo") != null){
                          tipoTexto = map.get("tipo").toString();
                          tipo.setText(tipoTexto);
                      }
                      if(map.get("genero")!=null){
                          generoTexto = map.get("genero").toString();
                          genero.setText(generoTexto);
                      }
                      if(map.get("tipo")!=null){
                          tipoTexto = map.get("tipo").toString();
                          tipo.setText(tipoTexto);
                      }
                      if(map.get("dob")!=null){
                          dobTexto = map.get("dob").toString();
                          dob.setText(dobTexto);
                      }
                      // Registration stores the counters as decimal strings, so toString() shows
                      // them unchanged, e.g. "0".
                      if(map.get("num_amigos")!=null){
                          amigosTexto = map.get("num_amigos").toString();
                          amigos.setText(amigosTexto);
                      }
                      if(map.get("num_removeu")!=null){
                          removeuTexto = map.get("num_removeu").toString();
                          removeu.setText(removeuTexto);
                      }
                      if(map.get("num_pediu")!=null){
                          pediuTexto = map.get("num_pediu").toString();
                          pediu.setText(pediuTexto);
                      }
                      // Registration stores these flags as Booleans, whose toString() is "true" or
                      // "false". A missing key leaves the text and its icon as the layout defines
                      // them.
                      if(map.get("csgo")!=null){
                          csgoTexto = map.get("csgo").toString();
                          if("true".equals(csgoTexto)){
                              csgo.setVisibility(View.VISIBLE);
                              iconCsgo.setVisibility(View.VISIBLE);
                          }
                          else{
                              csgo.setVisibility(View.GONE);
                              iconCsgo.setVisibility(View.GONE);
                          }
                      }

                      //LOL*************************************************************************************
                      if(map.get("lol")!=null){
                          lolTexto = map.get("lol").toString();
                          if("true".equals(lolTexto)){
                              lol.setVisibility(View.VISIBLE);
                              iconLol.setVisibility(View.VISIBLE);
                          }
                          else{
                              lol.setVisibility(View.GONE);
                              iconLol.setVisibility(View.GONE);
                          }
                      }
                      //R6******************************************************************************************
                      if(map.get("r6")!=null){
                          r6Texto = map.get("r6").toString();
                          if("true".equals(r6Texto)) {
                              r6.setVisibility(View.VISIBLE);
                              iconR6.setVisibility(View.VISIBLE);
                          }
                          else{
                              r6.setVisibility(View.GONE);
                              iconR6.setVisibility(View.GONE);
                          }
                      }
                      //OW************************************************************************************************
                      if(map.get("ow")!=null){
                          owTexto = map.get("ow").toString();
                          if("true".equals(owTexto)) {
                              ow.setVisibility(View.VISIBLE);
                              iconOw.setVisibility(View.VISIBLE);
                          }
                          else{
                              ow.setVisibility(View.GONE);
                              iconOw.setVisibility(View.GONE);
                          }
                      }

                     /**
                     * Parte de codigo para imagem de perfil
                     * O valor "default" usa a imagem padrão da aplicação
                     * Qualquer outro valor é carregado como url
                     */

                    Glide.clear(imagemPerfil); //fecha o glide
                      if(map.get("imagemPerfilUrl")!=null) {
                          imagemPerfilUrl = map.get("imagemPerfilUrl").toString();

                          // Registration writes a full storage URL, so the "default" branch runs
                          // only for nodes where another writer stored that literal.
                          switch (imagemPerfilUrl) {

                              // Caso seja standart ou seja nao tiver nenhum url acontece esta funcao

                              case "default":
                                  // The application context keeps the Glide request tied to the
                                  // app's lifetime instead of this activity's lifetime.
                                  Glide.with(getApplication()).load(R.mipmap.ic_launcher).into(imagemPerfil);//Carrega a imagem load e define o imageview
                                  break;
                              default:
                                  Glide.with(getApplication()).load(imagemPerfilUrl).into(imagemPerfil);
                                  break;
                          }
                      }
                  }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }



    /**
     * The parameter shadows the field of the same name. From enviarPedido both hold the same
     * value.
     */
    private void isConnectionMatch(final String userId){
        // This path exists only if the profile owner earlier sent the viewer a request, because
        // enviarPedido writes the mirror path Users/<target>/conecoes/aceite/<sender>.
        final DatabaseReference currentUserConnectionsDb =usersDb.child(currentUid).child("conecoes").child("aceite").child(userId);
        currentUserConnectionsDb.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){ //User userId está aceite do utilizador atual
                    // push().getKey() generates a unique, time-ordered key on the client without
                    // writing anything, so it serves only as a fresh chat id.
                    String key = FirebaseDatabase.getInstance().getReference().child("chat").push().getKey();

                    // dataSnapshot.getKey() is the last path segment, i.e. the owner's id. Writing
                    // the same key under both users' amigos entries lets either side open the same
                    // chat.
                    usersDb.child(dataSnapshot.getKey()).child("conecoes").child("amigos").child(currentUid).child("ChatId").setValue(key);
                    usersDb.child(currentUid).child("conecoes").child("amigos").child(dataSnapshot.getKey()).child("ChatId").setValue(key);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // This read runs separately from the one above, and it checks the same aceite entry again
        // on the viewer's full node. Only the viewer's num_amigos changes here; the owner's
        // counter is not touched.
        usersDb.child(currentUid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                // num_amigos is stored as a decimal string, as registration writes it, so "2"
                // becomes "3". A non-numeric value makes parseInt throw.
                // Only a mutual match, userId having accepted the viewer, counts as a friend.
                if(map.get("num_amigos")!=null && dataSnapshot.child("conecoes").child("aceite").child(userId).exists()) {
                    mNum_amigos = map.get("num_amigos").toString();
                    num_amigos = Integer.parseInt(mNum_amigos);
                    num_amigos = num_amigos + 1; //incremento do valor de pedidos que foram aceites
                    mNum_amigos = Integer.toString(num_amigos); //conversao para string
                    usersDb.child(currentUid).child("num_amigos").setValue(mNum_amigos);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * The request is written before the match check, but isConnectionMatch reads only the viewer's
     * own aceite list, so it does not depend on that write.
     */
    private void enviarPedido() {
        // setValue(true) on a fixed key is idempotent, so pressing twice keeps a single request
        // entry. The match check and the num_pediu increment still run on each press.
        usersDb.child(userId).child("conecoes").child("aceite").child(currentUid).setValue(true);
        isConnectionMatch(userId);

        //Adiciona ao contador de pedidos num_pediu
        usersDb.child(currentUid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Map<String, Object> map = (Map<String, Object>) dataSnapshot.getValue();
                // A missing num_pediu key skips the increment. Otherwise, for example, "4" is
                // parsed to 4, becomes 5, and is stored as "5".
                if(map.get("num_pediu")!=null) {
                    mNum_pediu = map.get("num_pediu").toString();
                    num_pediu = Integer.parseInt(mNum_pediu);
                    num_pediu = num_pediu + 1;
                    mNum_pediu = Integer.toString(num_pediu);
                    // The value is written back as a string to keep the format registration uses,
                    // so later parseInt calls and display keep working.
                    usersDb.child(currentUid).child("num_pediu").setValue(mNum_pediu);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
