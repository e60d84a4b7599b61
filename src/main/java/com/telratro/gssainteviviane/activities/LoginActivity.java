/*
 * Reads an e-mail and password and posts them to the login URL through the application's Volley
 * queue. On a successful JSON answer it replaces the stored user, saves the session with the
 * droits array, then opens the check-in screen with the school id. The fields are checked before
 * any request is sent. Every failure ends in a toast and leaves the screen open.
 */
package com.telratro.gssainteviviane.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.telratro.gssainteviviane.R;
import com.telratro.gssainteviviane.auther.AppConfig;
import com.telratro.gssainteviviane.auther.AppController;
import com.telratro.gssainteviviane.databasehelper.SQLiteHandler;
import com.telratro.gssainteviviane.databasemanager.SessionManager2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Logs the user in with the school's server, keeps him and his rights, then opens the check-in. */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        EditText emailEditText = findViewById(R.id.emailEditText);
        EditText passwordEditText = findViewById(R.id.passwordEditText);
        // Empty fields stop here, so no request is sent; only the e-mail is trimmed, so spaces in
        // a password are kept.
        findViewById(R.id.btnLogin).setOnClickListener(v -> {
            String email = emailEditText.getText().toString().trim();
            String password = passwordEditText.getText().toString();
            if (email.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "Veuillez saisir votre e-mail et votre mot de passe", Toast.LENGTH_LONG).show();
            } else {
                checkLogin(email, password);
            }
        });
    }

    private void checkLogin(String email, String password) {
        // Volley delivers this listener on the main thread, which lets it show toasts and start
        // activities directly.
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_LOGIN, response -> {
            try {
                JSONObject jObj = new JSONObject(response);
                // A true "error" flag ends the login with the server's message; a missing flag
                // throws JSONException and lands in the catch.
                if (jObj.getBoolean("error")) {
                    Toast.makeText(this, jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject user = jObj.getJSONObject("user");
                SQLiteHandler db = new SQLiteHandler(this);
                // Deleting first keeps a single user row, which getUserDetails reads as row 0.
                db.deleteUsers();
                db.addUser(user.getString("id"), user.getString("Nom"), user.getString("Prenom"),
                        user.getString("E_Mail"));
                new SessionManager2(this).setLogin(user.getString("E_Mail"), user.getString("id"),
                        jObj.getJSONArray("droits").toString());
                // finish() takes the login off the back stack, so Back does not return to it.
                Intent intent = new Intent(this, PointageActivity.class);
                intent.putExtra("idEcole", user.getString("idEcole"));
                startActivity(intent);
                finish();
            } catch (JSONException e) {
                Toast.makeText(this, "Erreur! " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }, error -> Toast.makeText(this, "Erreur! Problème de connexion", Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };
        // Each login goes to the server instead of being answered from Volley's cache.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /** The member of the given e-mail in the offline database. */
    public static HashMap<String, String> getTelratroMemberOffLine(Context context, String email) {
        // An empty e-mail adds no filter, so every member row is returned.
        return SQLiteHandler.lister(context, "SELECT * FROM t_telratro_membre", "", "email", email);
    }
}
