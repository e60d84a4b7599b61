/*
 * Reads the offline profile rows whose idProfilUniv equals idProfil, or every profile when
 * idProfil is empty, keyed as column_row plus nbrData.
 */
package com.telratro.gssainteviviane.activities;

import android.content.Context;

import com.telratro.gssainteviviane.databasehelper.SQLiteHandler;

import java.util.HashMap;

/** The profiles in the offline database. */
public class ProfilActivity {

    public static HashMap<String, String> getListeProfil(Context context, String idProfil) {
        return SQLiteHandler.lister(context, "SELECT * FROM t_profil_univ", "", "idProfilUniv", idProfil);
    }
}
