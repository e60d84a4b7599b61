/*
 * Base class for the Robolectric tests. Before each test it starts and resets the school server.
 * Its helpers seed the device's tables through SavItemsController.importeItem_3, log a user in,
 * cut the network, open the class presence screen, and read back its list, the server's tables or
 * the next started activity. Every wait goes through attendre, which drives the main looper so
 * that work posted back to it runs.
 */
package com.telratro.gssainteviviane.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.telratro.gssainteviviane.R;
import com.telratro.gssainteviviane.auther.AppConfig;
import com.telratro.gssainteviviane.auther.SavItemsController;
import com.telratro.gssainteviviane.databasehelper.SQLiteHandler;
import com.telratro.gssainteviviane.databasemanager.SessionManager2;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ServeurEcole;

/** What the tests share: the stand-in server, the device's catalogue, the login, the class's screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Rights array as setLogin stores it: one row giving apprenantVoir at school "1" for profile
     * "0", which means every profile.
     */
    static final String PROF = "[{\"idEcole\":\"1\",\"idProfil\":\"0\",\"droit\":\"apprenantVoir\"}]";
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void serveur() {
        // Runs before every test, so each test starts from reset server data.
        ServeurEcole.demarrer();
        ServeurEcole.reinitialiser();
    }

    /** Idles the main looper until the condition holds, 15 s at most. */
    static void attendre(BooleanSupplier condition) throws InterruptedException {
        // 300 rounds with a 50 ms sleep give the 15 s bound. The condition is tested before each
        // idle. On timeout the loop ends silently, and the assertion that follows fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs callbacks posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The live threads of all request queues: one queue has a cache dispatcher and four network ones. */
    static long volleyThreads() {
        // Counts across the whole JVM, so tests compare a before and an after value. With one
        // cache and four network dispatchers per queue, a rise of at most 5 means at most one new
        // queue.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && (t instanceof CacheDispatcher || t instanceof NetworkDispatcher)).count();
    }

    /** A row put in the device's table, as the rest of the full program would. */
    void ligne(String table, String[] labels, String... values) {
        // Pads short value lists with "" up to the label count; for example, 4 values for 11
        // labels give 7 empty trailing cells. copyOf cuts off values beyond the label count.
        String[] row = Arrays.copyOf(values, labels.length);
        for (int i = values.length; i < row.length; i++) row[i] = "";
        SavItemsController.importeItem_3(app, "", 9, labels, row, table, "BySixEntry", 0, 1, 1, 1, 1, 1);
    }

    /** The school, profile, level and subject of the stand-in server, on the device. */
    void catalogue() {
        // Sized to the school row's labels, so indexes 22 and 23 exist. They hold the same
        // coordinates that PointageTest sets as the device position.
        String[] ecole = new String[AppConfig.ECOLE_TABLE_ROW.length];
        Arrays.fill(ecole, "");
        ecole[0] = "0"; ecole[1] = "1"; ecole[2] = "École Exemple"; ecole[3] = "Centre";
        ecole[22] = "9.5"; ecole[23] = "-13.7";
        ligne("t_ecole", AppConfig.ECOLE_TABLE_ROW, ecole);
        ligne("t_profil_univ", AppConfig.PROFIL_TABLE_ROW, "0", "1", "Licence Informatique", "1");
        ligne("t_niveau_univ", AppConfig.NIVEAU_TABLE_ROW_2, "0", "1", "Licence 1", "1");
        ligne("t_matiere_univ", AppConfig.MATIERE_TABLE_ROW, "0", "1", "Algorithmique", "1");
    }

    void learner(String idEtudiant, String matricule, String nom, String prenom) {
        // Gives the learner the group and year values that classe() also passes in its extras.
        ligne("t_inscrit_etudiant", AppConfig.ETUDIANT_TABLE_ROW_2, "0", idEtudiant, matricule, "1", nom, prenom,
                "F", "", "", "Groupe 1", "2026");
    }

    void teacher(String table, String idProf, String anneeUniv) {
        ligne(table, AppConfig.ENSEIGNANT_TABLE_ROW, "0", idProf, "prof@ecole.example", "1", "1", anneeUniv,
                "Groupe 1", "1", "0", "1", "", "Paul", "Professeur");
    }

    /** A presence on the device, not yet on the server when cloudSynchronize is "0". */
    void presence(String cloudSynchronize, String idEtudiant, String date, String arrivee, String depart) {
        // cloudSynchronize goes in the second column and the learner id in the third, with its
        // table name next. The date is also combined with each time.
        ligne("t_controle_presence", AppConfig.CONTROLE_PRESENCE_TABLE_ROW, "0", cloudSynchronize, idEtudiant,
                "t_inscrit_etudiant", date + " " + arrivee, arrivee, date + " " + depart, depart, "1", "1", date,
                "1", date + " 07:00:00");
    }

    void connecter(String id, String nom, String prenom, String email, String droits) {
        // Both the local user row and the session's stored rights are written.
        new SQLiteHandler(app).addUser(id, nom, prenom, email);
        new SessionManager2(app).setLogin(email, id, droits);
    }

    void horsLigne() {
        // A null active network makes ConnectivityManager report no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static Intent classe() {
        // Extras of the class screen: level "1", group "Groupe 1", control type "1", and slot "1"
        // from 08:00 to 10:00. The tests expect the list rows to show this slot.
        return new Intent(RuntimeEnvironment.getApplication(), NiveauPresenceEtudiantActivity.class)
                .putExtra("idNiveau", "1").putExtra("anneeUniv", "2026").putExtra("groupePedag", "Groupe 1")
                .putExtra("indexTypeControle", "1").putExtra("trancheHoraire_idTrancheHoraire", "1")
                .putExtra("trancheHoraire_heureDebut", "08:00").putExtra("trancheHoraire_heureFin", "10:00")
                .putExtra("dateControle", "2026-12-17");
    }

    /** Opens the class's presence screen and waits for its list. */
    static NiveauPresenceEtudiantActivity ouvrir(Intent intent) throws InterruptedException {
        NiveauPresenceEtudiantActivity activity = Robolectric.buildActivity(NiveauPresenceEtudiantActivity.class,
                intent).setup().get();
        // Waits for at least one row, so a list that never fills returns after 15 s with no rows.
        attendre(() -> liste(activity) != null && liste(activity).getChildCount() > 0);
        return activity;
    }

    static RecyclerView liste(Activity activity) {
        return activity.findViewById(R.id.dummyfrag_scrollableview);
    }

    /** Each row of the list: "title | description". */
    static List<String> lignes(Activity activity) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = liste(activity);
        // A missing list gives an empty result. Only the RecyclerView rows currently laid out are
        // its children, so rows off screen are not read.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.txt_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.txt_desc)).getText());
        }
        return rows;
    }

    /** The first column of the stand-in server's answer to the query. */
    static List<String> serveur(String sql) throws Exception {
        List<String> values = new ArrayList<>();
        // Queries the server's database over JDBC. Only column 1 is read, so callers join several
        // columns with CONCAT_WS.
        ResultSet rs = ServeurEcole.connexion().createStatement().executeQuery(sql);
        while (rs.next()) values.add(rs.getString(1));
        return values;
    }

    /** The next screen started, launched as the system would. */
    <T extends Activity> T suivante(Class<T> screen) {
        // getNextStartedActivity consumes the intent, so each call returns the next one; null
        // means none was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : Robolectric.buildActivity(screen, intent).setup().get();
    }
}
