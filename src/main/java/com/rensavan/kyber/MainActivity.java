/*
 * Loads every child of Users once and puts each kept user's username in the list, showing nothing
 * until that read arrives. The uid is read first because the read's filter and both click handlers
 * use it. The read callback appends to userIds and to the adapter in the same step, so row i of
 * the list and entry i of userIds always name the same user. Both profile screens get the viewer's
 * uid as the "currentUid" extra, and a tapped user's profile also gets "userId".
 */
package com.rensavan.kyber;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: lists, by username, the users whose conecoes/removido does not hold the current uid
 * (so never the user himself). A tap opens that user's profile; the button opens one's own.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set once in onCreate. The two click handlers and the read callback then read it.
     */
    private String currentUid;
    /**
     * Keys of the listed users, in the same order as the adapter's rows. The item-click handler
     * looks up a tapped position here.
     */
    private List<String> userIds = new ArrayList<>();
    private ArrayAdapter<String> usernames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A user must be signed in before this screen starts, because getCurrentUser gives null
        // when nobody is.
        currentUid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        usernames = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView users = findViewById(R.id.users);
        users.setAdapter(usernames);
        users.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, PerfilUsersActivity.class);
                // The position is valid here only because each row was added to the adapter in the
                // same step as its key was added here.
                intent.putExtra("userId", userIds.get(position));
                intent.putExtra("currentUid", currentUid);
                startActivity(intent);
            }
        });

        Button perfil = findViewById(R.id.perfil);
        perfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, PerfilActivity.class);
                intent.putExtra("currentUid", currentUid);
                startActivity(intent);
            }
        });

        // A single read, not a listener, so users who register or change later do not appear until
        // the activity is created again.
        FirebaseDatabase.getInstance().getReference().child("Users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot user : dataSnapshot.getChildren()) {
                    // The filter looks inside each listed user's own node, not the viewer's. For
                    // example, a user whose conecoes/removido holds {viewerUid: true} is skipped,
                    // and sign-up writes a user's own uid there.
                    if (!user.child("conecoes").child("removido").child(currentUid).exists()) {
                        userIds.add(user.getKey());
                        // If a user has no username, String.valueOf turns the null into the row
                        // text "null".
                        usernames.add(String.valueOf(user.child("username").getValue()));
                    }
                }
            }

            // If the read fails, the list just stays empty and no message is shown.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
