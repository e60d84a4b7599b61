/*
 * Robolectric tests of how NiveauPresenceEtudiantActivity syncs a class with the in-memory school
 * server. Server rows are written directly through ServeurEcole.connexion(), and device rows
 * through AppTest helpers. Each test opens the screen and compares its list with what each side
 * then holds. One test calls SavItemsController.importeItem_3 directly to check that a second
 * import of a row updates the existing row.
 */
package com.telratro.gssainteviviane.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telratro.gssainteviviane.auther.AppConfig;
import com.telratro.gssainteviviane.auther.SavItemsController;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

import stubs.ServeurEcole;

/** The class's teachers, learners and presences synced between the device and the school's server. */
public class SyncTest extends AppTest {

    @Test
    public void syncsTheClassThenListsItsLearners() throws Exception {
        catalogue();
        connecter("1", "Professeur", "Paul", "prof@ecole.example", PROF);
        // This presence exists only on the server, so it can appear on the device only by
        // download.
        ServeurEcole.connexion().createStatement().execute("INSERT INTO t_controle_presence (idEtudiant, tblEtudiant,"
                + " heureArrivee, heureDepart, idTrancheHoraire, typeControle, dateControle) VALUES"
                + " ('1', 't_inscrit_etudiant', '08:00', '10:00', '1', '1', '2026-12-17')");
        presence("0", "2", "2026-12-17", "08:05", "10:00");
        // The count is taken before opening, so the difference bounds the threads that the
        // screen's syncs add.
        long threads = volleyThreads();

        NiveauPresenceEtudiantActivity activity = ouvrir(classe());

        // The three syncs go through the application's one request queue.
        assertTrue(volleyThreads() - threads <= 5);

        // No teacher row was seeded on the device in this test, so the "1" shows the assignment
        // was downloaded.
        assertEquals("1", EnseignantActivity.getListeEnseignant(app, "1", "t_matiere_univ.idNiveau", "", "2026",
                "prof@ecole.example", "Groupe 1").get("nbrData"));
        // The downloaded presence and the uploaded one are both listed, along with a learner who
        // has no presence.
        assertEquals(Arrays.asList("1. Binta Essai (E002) | 08:05 => 10:00", "2. Awa Exemple (E001) | 08:00 => 10:00",
                "3. Chérif Test (E003) |  => "), lignes(activity));
        // The device's presence went to the server and came back with the server's id.
        HashMap<String, String> binta = PresenceActivity.getListePresenceOffLine_this(app, "2", "", "", "", "");
        assertEquals(serveur("SELECT cloudSynchronize FROM t_controle_presence WHERE idEtudiant='2'"),
                Arrays.asList(binta.get("cloudSynchronize_0")));
        assertTrue(!binta.get("cloudSynchronize_0").equals("0"));
    }

    @Test
    public void offlineListsWhatTheDeviceHolds() throws Exception {
        catalogue();
        connecter("1", "Professeur", "Paul", "prof@ecole.example", PROF);
        learner("1", "E001", "Exemple", "Awa");
        presence("0", "1", "2026-12-17", "08:00", "09:00");
        horsLigne();

        NiveauPresenceEtudiantActivity activity = ouvrir(classe());

        // Offline, only the locally seeded learner is listed, and the server's empty table shows
        // nothing was uploaded.
        assertEquals(Arrays.asList("1. Awa Exemple (E001) | 08:00 => 09:00"), lignes(activity));
        assertEquals(Arrays.asList("0"), serveur("SELECT COUNT(*) FROM t_controle_presence"));
    }

    @Test
    public void importUpdatesTheSameRowInsteadOfAddingOne() {
        String[] row = {"0", "5", "E005", "1", "Exemple", "Awa", "F", "", "", "Groupe 1", "2026", "1", "", "", ""};
        // The first call gets a copy, so the change to row[4] below affects only the second
        // import.
        SavItemsController.importeItem_3(app, "", 9, AppConfig.ETUDIANT_TABLE_ROW_2, row.clone(),
                "t_inscrit_etudiant", "BySixEntry", 2, 3, 10, 10, 10, 10);
        // Only the surname column differs between the two imports.
        row[4] = "Exemple-Essai";
        SavItemsController.importeItem_3(app, "", 9, AppConfig.ETUDIANT_TABLE_ROW_2, row,
                "t_inscrit_etudiant", "BySixEntry", 2, 3, 10, 10, 10, 10);
        catalogue();

        HashMap<String, String> learners = NiveauActivity.getListeEtudiant(app, "1", "2026");
        // A single learner holding the second surname shows that the second import replaced the
        // first row.
        assertEquals("1", learners.get("nbrData"));
        assertEquals("Exemple-Essai", learners.get("nom_0"));
    }

    @Test
    public void serverSqlErrorIsShownAndTheListStays() throws Exception {
        catalogue();
        connecter("1", "Professeur", "Paul", "prof@ecole.example", PROF);
        // Without this table, the server's presence query fails. The SQLException is caught and
        // the answer carries error_get with the SQL error message, which names the table.
        ServeurEcole.connexion().createStatement().execute("DROP TABLE t_controle_presence");

        NiveauPresenceEtudiantActivity activity = ouvrir(classe());

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("t_controle_presence"));
        // The failed sync still leaves the three learners listed.
        assertEquals(3, lignes(activity).size());
    }
}
