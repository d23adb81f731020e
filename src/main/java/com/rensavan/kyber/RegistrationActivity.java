package com.rensavan.kyber;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-up screen. It creates the auth account, then writes the initial profile under Users/<uid>
 * with the fields the profile screen reads.
 */
public class RegistrationActivity extends AppCompatActivity {

    private EditText mEmail, mPassword, mUsername;
    private Button mRegister;
    // Radio buttons do registo
    private RadioGroup mRadioGroupType, mRadioGroupGender;
    // Datapicker para escolher DOB
    private DatePicker mDob;
    // Checkbox para jogos
    private CheckBox mCsgo, mLol, mR6, mOw;
    //Boleanos para os jogos
    private boolean csgo, lol, r6, ow;
    //Spinner
    private Spinner mGender;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener firebaseAuthStateListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        mAuth = FirebaseAuth.getInstance();

        // A successful sign-up also signs the user in, so this listener fires and replaces this
        // screen with MainActivity. finish() keeps the back button from returning here.
        firebaseAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    Intent intent = new Intent(RegistrationActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
            }
        };


        mRegister = findViewById(R.id.register);

        mCsgo = findViewById(R.id.csgo);
        mLol = findViewById(R.id.lol);
        mR6 = findViewById(R.id.r6);
        mOw = findViewById(R.id.ow);
        //campos do registo
        mEmail = findViewById(R.id.email);
        mPassword = findViewById(R.id.password);
        mUsername = findViewById(R.id.username);
        //datepicker
        mDob = findViewById(R.id.dob);

        //RadioButtons
        mRadioGroupType = findViewById(R.id.radioGroupType);
        mRadioGroupGender = findViewById(R.id.radioGroupGender);

        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // With nothing checked this is -1, and findViewById(-1) returns null. The check
                // below then silently ignores the click until both groups have a choice.
                final int generoEscolhido = mRadioGroupGender.getCheckedRadioButtonId();//get generoEscolhido (ID) do radio button
                final RadioButton radioButtonGender = findViewById(generoEscolhido); //cria uma radio button para encontrar

                //verificar se o genero foi ou nao escolhido/ aproveitar para criar o objeto genero
                if (radioButtonGender == null || radioButtonGender.getText() == null)
                    return;

                final int tipoEscolhido = mRadioGroupType.getCheckedRadioButtonId();//get tipoEscolhido (ID) do radio button
                final RadioButton radioButtonType = findViewById(tipoEscolhido); //cria uma radio button para encontrar

                //verificar se o tipo foi ou nao escolhido/ aproveitar para criar o objeto tipo
                if (radioButtonType == null || radioButtonType.getText() == null)
                    return;

                //Checar se cada checkbox dos jogos foi marcado ou não

                if(mCsgo.isChecked())
                    csgo = true;
                else
                    csgo = false;

                if(mLol.isChecked())
                    lol = true;
                else
                    lol = false;

                if(mR6.isChecked())
                    r6 = true;
                else
                    r6 = false;

                if(mOw.isChecked())
                    ow = true;
                else
                    ow= false;
                //Variáveis gerais de registo
                final String email = mEmail.getText().toString();
                final String password = mPassword.getText().toString();
                final String username = mUsername.getText().toString();
                // Counters are stored as decimal strings, not numbers. The profile screen parses
                // them and writes them back as strings, so both sides must keep this format.
                final String num_pediu= Integer.toString(0);
                final String num_removeu= Integer.toString(0);
                final String num_amigos= Integer.toString(0);
                // Stored as JSON booleans. The profile screen shows a game only when the stored
                // value's text is "true".
                final Boolean db_csgo= csgo;
                final Boolean db_lol= lol;
                final Boolean db_r6= r6;
                final Boolean db_ow= ow;

                //Variáveis para dob, é necessário pegar valor a valor porque é um date picker

                final int dia = mDob.getDayOfMonth();
                // o DatePicker conta os meses a partir de 0
                final int mes = mDob.getMonth() + 1;
                final int ano = mDob.getYear();

                // The date is day first with no zero padding, so 5 March 2000 becomes "5/3/2000".
                final String dob = Integer.toString(dia)+"/"+Integer.toString(mes)+"/"+Integer.toString(ano);



                // The sign-up call throws on an empty email or password, so such a form is refused here.
                if (email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(RegistrationActivity.this, "Sign Up Error", Toast.LENGTH_SHORT).show();
                    return;
                }

                // registo de utilizador
                mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(RegistrationActivity.this, new OnCompleteListener<AuthResult>() {

                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // On failure nothing is written to the database and the user stays on this
                        // screen.
                        if (!task.isSuccessful()) {
                            Toast.makeText(RegistrationActivity.this, "Sign Up Error", Toast.LENGTH_SHORT).show();
                        } else {

                            //pega o ID do utilizador
                            String userID = mAuth.getCurrentUser().getUid();

                            //criar um apontador para a Base de dados estamos a criar um sitio aonde os dados/informação fica guardado nesse determinado path
                            //que é a UserID
                            DatabaseReference currentUserDb = FirebaseDatabase.getInstance().getReference().child("Users").child(userID);

                            //Variaveis para guardar os dados
                            Map userInfo = new HashMap();

                            //Definir os nossos variaveis na base de dados

                            //systemic username
                            userInfo.put("username",username);
                            //genero
                            userInfo.put("genero",radioButtonGender.getText().toString());

                            //tipo
                            userInfo.put("tipo",radioButtonType.getText().toString());

                            //dob
                            userInfo.put("dob",  dob);


                            //Guardar info click e button do firebase
                            userInfo.put("csgo", db_csgo);
                            userInfo.put("lol", db_lol);
                            userInfo.put("r6", db_r6);
                            userInfo.put("ow", db_ow);

                            //Definir valor inicial de request amigos
                            userInfo.put("num_pediu",num_pediu);
                            userInfo.put("num_removeu",num_removeu);
                            userInfo.put("num_amigos",num_amigos);

                            //DEFINIR IMAGEM DE PERFIL//
                            userInfo.put("imagemPerfilUrl","https://firebasestorage.googleapis.com/v0/b/example-app.appspot.com/o/imagensPerfil%2FDEFAULT_IMAGE_ID?alt=media&token=YOUR_STORAGE_TOKEN");

                            //quando for registado fica e automaticamente lista do utilizador o próprio ID
                            //Isto diz que o utilizador deu skip ou seja foi recusado
                            currentUserDb.child("conecoes").child("removido").child(userID).setValue(true);
                            // updateChildren merges these keys into the node, so the
                            // conecoes/removido entry written just before is kept. setValue on the
                            // node would replace it.
                            currentUserDb.updateChildren(userInfo);
                        }
                    }
                });
            }
        });
    }
    //Iniciar o listener de autenticação do firebase
    @Override
    protected void onStart(){
        super.onStart();
        // Registering the listener reports the current auth state at once, so a user who is
        // already signed in is sent on immediately. Removing it in onStop keeps a stopped activity
        // from navigating.
        mAuth.addAuthStateListener(firebaseAuthStateListener);
    }
    @Override
    protected void onStop(){
        super.onStop();
        mAuth.removeAuthStateListener(firebaseAuthStateListener);
    }
}
