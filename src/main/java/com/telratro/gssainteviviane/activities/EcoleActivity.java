package com.telratro.gssainteviviane.activities;

import android.app.Activity;
import android.content.Context;

import com.telratro.gssainteviviane.auther.AppController;
import com.telratro.gssainteviviane.databasehelper.SQLiteHandler;

import java.util.HashMap;

/** The schools in the offline database, and the logged-in user's profile. */
public class EcoleActivity {

    public static HashMap<String, String> getListeEcole(Context context, String idEcole) {
        return SQLiteHandler.lister(context, "SELECT * FROM t_ecole", "", "idEcole", idEcole);
    }

    /** Shows the logged-in user's name and e-mail. */
    public static void monProfil(Context context, Activity activity) {
        HashMap<String, String> user = new SQLiteHandler(context).getUserDetails();
        AppController.showMessage(context, "Mon profil\n" + user.get("Prenom") + " " + user.get("Nom")
                + "\n" + user.get("E_Mail"));
    }
}
