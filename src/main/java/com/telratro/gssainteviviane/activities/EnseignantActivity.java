/*
 * Builds a join from the chosen teacher table through subject and level to profile and passes it
 * to SQLiteHandler.lister, sorted by teacher name. It applies five column filters, and each one is
 * used only when its value is non-empty.
 */
package com.telratro.gssainteviviane.activities;

import android.content.Context;

import com.telratro.gssainteviviane.auther.AppConfig;
import com.telratro.gssainteviviane.databasehelper.SQLiteHandler;

import java.util.HashMap;

/** The teachers in the offline database. */
public class EnseignantActivity {

    /** The teachers ("Assistant": the assistants) of rowLabel = value, with their subject, level and profile. */
    public static HashMap<String, String> getListeEnseignant(Context context, String value, String rowLabel,
                                                             String type, String anneeUniv, String email,
                                                             String groupePedag) {
        // Any type other than exactly Assistant reads the professors' table.
        String table = type.equals("Assistant") ? "t_prof_assistant" : "t_professeur_univ";
        // Profile columns start at index 1 so the profile's id does not overwrite the teacher's id
        // key; level and subject columns are joined but not returned.
        String select = "SELECT " + SQLiteHandler.colonnes(table, AppConfig.ENSEIGNANT_TABLE_ROW, 0) + ", "
                + SQLiteHandler.colonnes("t_profil_univ", AppConfig.PROFIL_TABLE_ROW, 1)
                + " FROM " + table + " INNER JOIN t_matiere_univ ON " + table + ".idMatiere=t_matiere_univ.idMatiere"
                + " INNER JOIN t_niveau_univ ON t_matiere_univ.idNiveau=t_niveau_univ.idLibelle"
                + " INNER JOIN t_profil_univ ON t_niveau_univ.idProfil=t_profil_univ.idProfilUniv";
        return SQLiteHandler.lister(context, select, "ORDER BY " + table + ".nom", rowLabel, value,
                table + ".anneeUniv", anneeUniv, table + ".emailProf", email, table + ".groupePedag", groupePedag);
    }
}
