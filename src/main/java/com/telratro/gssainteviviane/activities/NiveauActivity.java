/*
 * Queries the offline levels and enrolled learners through SQLiteHandler.lister. The learner
 * variants share one join and one ordering, and differ only in which column filters they pass.
 * Each filter is dropped when its value is empty.
 */
package com.telratro.gssainteviviane.activities;

import android.content.Context;

import com.telratro.gssainteviviane.auther.AppConfig;
import com.telratro.gssainteviviane.databasehelper.SQLiteHandler;

import java.util.HashMap;

/** The levels and their learners in the offline database. */
public class NiveauActivity {
    /**
     * Learner columns start at index 0 and profile columns at index 1, so the profile's id does
     * not overwrite the learner's id key; the level table is joined but not returned.
     */
    private static final String ETUDIANTS = "SELECT "
            + SQLiteHandler.colonnes("t_inscrit_etudiant", AppConfig.ETUDIANT_TABLE_ROW_2, 0) + ", "
            + SQLiteHandler.colonnes("t_profil_univ", AppConfig.PROFIL_TABLE_ROW, 1)
            + " FROM t_inscrit_etudiant INNER JOIN t_niveau_univ ON t_inscrit_etudiant.idNiveau=t_niveau_univ.idLibelle"
            + " INNER JOIN t_profil_univ ON t_niveau_univ.idProfil=t_profil_univ.idProfilUniv";
    private static final String ORDRE = "ORDER BY t_inscrit_etudiant.nom, t_inscrit_etudiant.prenom";

    public static HashMap<String, String> getListeNiveau(Context context, String idNiveau) {
        // An empty idNiveau adds no filter and lists every level.
        return SQLiteHandler.lister(context, "SELECT * FROM t_niveau_univ", "", "idLibelle", idNiveau);
    }

    public static HashMap<String, String> getListeEtudiant(Context context, String idNiveau, String anneeUniv) {
        // An empty group means no group filter, so every group of the level and year is returned.
        return getListeEtudiant_3(context, idNiveau, anneeUniv, "");
    }

    public static HashMap<String, String> getListeEtudiant_3(Context context, String idNiveau, String anneeUniv,
                                                             String groupePedag) {
        return SQLiteHandler.lister(context, ETUDIANTS, ORDRE, "t_inscrit_etudiant.idNiveau", idNiveau,
                "t_inscrit_etudiant.anneeUniv", anneeUniv, "t_inscrit_etudiant.groupePedag", groupePedag);
    }

    /** The learners found through rowLabel = value (a column of the learners, levels or profiles). */
    public static HashMap<String, String> getListeEtudiant_ecole_2(Context context, String value, String rowLabel,
                                                                   String anneeUniv, String groupePedag,
                                                                   String emailEtudiant, String idNiveau) {
        // rowLabel goes into the SQL as a column name, so it needs its table prefix, such as
        // t_profil_univ.idEcoleMere, because id appears in several joined tables and an
        // unqualified one is ambiguous.
        return SQLiteHandler.lister(context, ETUDIANTS, ORDRE, rowLabel, value, "t_inscrit_etudiant.anneeUniv",
                anneeUniv, "t_inscrit_etudiant.groupePedag", groupePedag, "t_inscrit_etudiant.emailEtudiant",
                emailEtudiant, "t_inscrit_etudiant.idNiveau", idNiveau);
    }
}
