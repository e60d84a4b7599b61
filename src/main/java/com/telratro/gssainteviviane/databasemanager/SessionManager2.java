/*
 * Keeps the session in a private SharedPreferences file. setLogin stores a logged-in flag and the
 * raw JSON rights array under a key built from the email and user id. setDroit later filters that
 * array for a school and profile into a set of current rights, and checkDroit copies that set into
 * the public boolean fields. Those fields reflect storage only after checkLoggedIn or checkDroit
 * runs, so callers run setDroit before checkDroit. The notifications switch is stored separately
 * and defaults to on.
 */
package com.telratro.gssainteviviane.databasemanager;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The login state, the user's rights as the server gave them at login, and the notifications switch.
 */
public class SessionManager2 {
    private static final String PREF_NAME = "SessionManager2";
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";
    /**
     * Prefix of the per-user rights key. The full key is this prefix, the email, "_" and the user
     * id, so rights of several users can sit side by side.
     */
    private static final String KEY_DROITS = "droits_";
    private static final String KEY_DROITS_COURANTS = "droitsCourants";
    private static final String KEY_NOTIFICATIONS = "notifications";
    private final SharedPreferences pref;

    /**
     * Set only by checkLoggedIn; false until it is called.
     */
    public boolean IS_LOGGEDING = false;
    public boolean apprenantVoir = false, apprenantAjouter = false, estAdministrateur = false;
    /**
     * Index i is true when the current rights contain "telratroAdmin" followed by i; the array
     * length bounds the loop in checkDroit.
     */
    public boolean[] IS_TELRATRO_ADMIN = new boolean[3];

    public SessionManager2(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Marks the session logged in and keeps the user's rights rows {idEcole, idProfil, droit}. */
    public void setLogin(String email, String userId, String droits) {
        // Rights stored again for the same email and id replace the earlier array. apply updates
        // the in-memory preferences at once, so a setDroit right after reads them.
        pref.edit().putBoolean(KEY_IS_LOGGEDIN, true).putString(KEY_DROITS + email + "_" + userId, droits).apply();
    }

    public void checkLoggedIn() {
        IS_LOGGEDING = pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }

    /**
     * Keeps as current the rights of the user that apply to the school (its own or "0") and to the
     * profile (an empty or "0" profile applies to all).
     */
    public void setDroit(Context context, String email, String userId, String idEcole, String idProfil, String idNiveau) {
        Set<String> droits = new HashSet<>();
        try {
            // A user with no stored rights reads "[]" and ends with an empty current set.
            JSONArray rows = new JSONArray(pref.getString(KEY_DROITS + email + "_" + userId, "[]"));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                String ecole = row.optString("idEcole"), profil = row.optString("idProfil");
                // For school "1" and profile "2", a row with idEcole "0" and an empty idProfil
                // matches, and so does one with "1" and "2"; a row with idEcole "2" does not.
                // optString gives "" for a missing idProfil, so such a row applies to every
                // profile.
                if ((ecole.equals(idEcole) || ecole.equals("0"))
                        && (profil.isEmpty() || profil.equals("0") || profil.equals(idProfil))) {
                    droits.add(row.optString("droit"));
                }
            }
        } catch (JSONException e) {
            // Malformed JSON drops the rights already collected, leaving no rights rather than
            // part of them.
            droits.clear();
        }
        // The whole previous current set is replaced, even by an empty one.
        pref.edit().putStringSet(KEY_DROITS_COURANTS, droits).apply();
    }

    public void checkDroit() {
        // An absent set reads as empty, so every flag becomes false.
        Set<String> droits = pref.getStringSet(KEY_DROITS_COURANTS, new HashSet<>());
        apprenantVoir = droits.contains("apprenantVoir");
        apprenantAjouter = droits.contains("apprenantAjouter");
        estAdministrateur = droits.contains("estAdministrateur");
        for (int i = 0; i < IS_TELRATRO_ADMIN.length; i++) IS_TELRATRO_ADMIN[i] = droits.contains("telratroAdmin" + i);
    }

    public boolean notificationsActives() {
        // True until setNotifications(false) is stored.
        return pref.getBoolean(KEY_NOTIFICATIONS, true);
    }

    public void setNotifications(boolean actives) {
        pref.edit().putBoolean(KEY_NOTIFICATIONS, actives).apply();
    }
}
