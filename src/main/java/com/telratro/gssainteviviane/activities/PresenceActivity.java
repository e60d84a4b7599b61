/*
 * Shows, as a plain list, the presence records kept on the device, filtered by the level or school
 * passed as extras. It also offers two static queries over the presence table. The joined query
 * adds each learner's name and registration number and sorts newest first, while the second reads
 * one learner's raw presence rows. Both go through SQLiteHandler.lister, where an empty filter
 * value means no filter.
 */
package com.telratro.gssainteviviane.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.telratro.gssainteviviane.auther.AppConfig;
import com.telratro.gssainteviviane.databasehelper.SQLiteHandler;

import java.util.ArrayList;
import java.util.HashMap;

/** The presences kept on the device for the level (idNiveau extra), or else for the school (idEcole). */
public class PresenceActivity extends AppCompatActivity {
    private static final String TABLE = "t_controle_presence";
    private static final String[] LABELS = AppConfig.CONTROLE_PRESENCE_TABLE_ROW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Without extras both ids are empty; with no level and no school the school filter is
        // dropped, and every stored presence is listed.
        String idNiveau = bundle != null ? bundle.getString("idNiveau", "") : "";
        String idEcole = bundle != null ? bundle.getString("idEcole", "") : "";
        // The other four filters are passed empty, so they are ignored.
        HashMap<String, String> presences = TextUtils.isEmpty(idNiveau)
                ? getListePresenceOffLine(this, idEcole, "t_profil_univ.idEcoleMere", "", "", "", "")
                : getListePresenceOffLine(this, idNiveau, "t_inscrit_etudiant.idNiveau", "", "", "", "");
        ArrayList<String> lignes = new ArrayList<>();
        // lister always sets nbrData, so parseInt gets a number; with 3 rows the keys run from
        // nom_0 to nom_2.
        int nbrData = Integer.parseInt(presences.get("nbrData"));
        for (int i = 0; i < nbrData; i++) {
            // A NULL column comes back as null, and concatenation shows it as the text null.
            lignes.add(presences.get("prenom_" + i) + " " + presences.get("nom_" + i) + " ("
                    + presences.get("matricule_" + i) + ")\n" + presences.get("dateControle_" + i) + " : "
                    + presences.get("heureArrivee_" + i) + " => " + presences.get("heureDepart_" + i));
        }
        if (nbrData == 0) lignes.add("Aucune présence enregistrée");
        // The list is built in code, so no layout file is needed.
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lignes));
        setContentView(listView);
    }

    /** The presences of the learners of rowLabel = value, for the table of learners, time slot, control type and date. */
    public static HashMap<String, String> getListePresenceOffLine(Context context, String value, String rowLabel,
                                                                  String tblEtudiant, String idTrancheHoraire,
                                                                  String typeControle, String dateControle) {
        // Presence columns keep their own names and only three learner columns are added under
        // aliases, so no key collides.
        String select = "SELECT " + SQLiteHandler.colonnes(TABLE, LABELS, 0) + ", t_inscrit_etudiant.nom AS nom,"
                + " t_inscrit_etudiant.prenom AS prenom, t_inscrit_etudiant.matricule AS matricule FROM " + TABLE
                + " INNER JOIN t_inscrit_etudiant ON " + TABLE + ".idEtudiant=t_inscrit_etudiant.idEtudiant"
                + " INNER JOIN t_niveau_univ ON t_inscrit_etudiant.idNiveau=t_niveau_univ.idLibelle"
                + " INNER JOIN t_profil_univ ON t_niveau_univ.idProfil=t_profil_univ.idProfilUniv";
        // Newest date first, then the latest arrival within a date.
        return SQLiteHandler.lister(context, select, "ORDER BY " + TABLE + ".dateControle DESC, " + TABLE
                        + ".heureArrivee DESC", rowLabel, value, TABLE + ".tblEtudiant", tblEtudiant,
                TABLE + ".idTrancheHoraire", idTrancheHoraire, TABLE + ".typeControle", typeControle,
                TABLE + ".dateControle", dateControle);
    }

    /** The presences of one learner, for the table of learners, time slot, control type and date. */
    public static HashMap<String, String> getListePresenceOffLine_this(Context context, String idEtudiant,
                                                                       String tblEtudiant, String idTrancheHoraire,
                                                                       String typeControle, String dateControle) {
        // There is no join here, so keys are the presence table's bare column names and the
        // filters are unqualified.
        return SQLiteHandler.lister(context, "SELECT * FROM " + TABLE, "", "idEtudiant", idEtudiant,
                "tblEtudiant", tblEtudiant, "idTrancheHoraire", idTrancheHoraire, "typeControle", typeControle,
                "dateControle", dateControle);
    }
}
