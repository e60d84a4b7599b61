/*
 * Checks PointageActivity. teacherWithPosition seeds the catalogue and a logged-in teacher, grants
 * location permissions and sets a last known network position at the school's coordinates. pointer
 * then opens the screen for school "1" and waits until the follow button shows. The tests read the
 * result text, the server's t_pointage rows, the proximity alert's PendingIntent, the role picked
 * among learner, teacher and assistant rows, the network error text and the permission request.
 */
package com.telratro.gssainteviviane.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telratro.gssainteviviane.R;
import com.telratro.gssainteviviane.auther.AppConfig;
import com.telratro.gssainteviviane.auther.SavItemsController;
import com.telratro.gssainteviviane.auther.Utils;
import com.telratro.gssainteviviane.service.AlertReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;

import stubs.ServeurEcole;

/** The check-in: role, position, proximity alert, post to the server, follow-up screen. */
public class PointageTest extends AppTest {
    /**
     * Computed by Utils, so the seeded rows carry the app's default year.
     */
    private static final String ANNEE = "" + Utils.FTN_ANNEE_UNIV_DEFAULT();

    private void teacherWithPosition() {
        catalogue();
        connecter("1", "Professeur", "Paul", "prof@ecole.example", PROF);
        teacher("t_professeur_univ", "1", ANNEE);
        // Without these grants the screen asks for permission instead, as the last test shows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Same coordinates as the school row seeded by catalogue().
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(9.5);
        location.setLongitude(-13.7);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    private static PointageActivity pointer() throws InterruptedException {
        PointageActivity activity = Robolectric.buildActivity(PointageActivity.class,
                new Intent().putExtra("idEcole", "1")).setup().get();
        attendre(() -> activity.btn_follow.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String texte(PointageActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtViewNumSimAndLocation)).getText().toString();
    }

    @Test
    public void checksInThenFollowsThePresences() throws Exception {
        teacherWithPosition();
        learner("1", "E001", "Exemple", "Awa");
        presence("0", "1", "2026-12-17", "08:00", "10:00");
        // Thread count before opening, so the check below allows at most one queue's five
        // dispatcher threads.
        long threads = volleyThreads();

        PointageActivity activity = pointer();

        assertTrue(volleyThreads() - threads <= 5);

        assertTrue(texte(activity), texte(activity).startsWith("Pointage enregistré: Paul Professeur, École Exemple"));
        // Exactly one t_pointage row on the server, holding school, email and device position.
        assertEquals(Arrays.asList("1 prof@ecole.example 9.5 -13.7"),
                serveur("SELECT CONCAT_WS(' ', idEcole, userEmail, latitude, longitude) FROM t_pointage"));
        activity.btn_follow.performClick();
        PresenceActivity presences = suivante(PresenceActivity.class);
        assertEquals("1", presences.getIntent().getStringExtra("idEcole"));
        // PresenceActivity's content is a ListView. Its one item joins the learner's first name,
        // name and matricule with the seeded presence's date and times.
        ListView list = (ListView) ((ViewGroup) presences.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Arrays.asList(1, "Awa Exemple (E001)\n2026-12-17 : 08:00 => 10:00"),
                Arrays.asList(list.getCount(), list.getItemAtPosition(0)));
    }

    @Test
    public void enteringTheSchoolAreaTellsTheUser() throws Exception {
        teacherWithPosition();
        pointer();

        // FLAG_NO_CREATE returns only an existing PendingIntent, so the screen must have
        // registered one for AlertReceiver with request code 0, or send throws. The entering extra
        // is then delivered to it.
        PendingIntent alert = PendingIntent.getBroadcast(app, 0, new Intent(app, AlertReceiver.class),
                PendingIntent.FLAG_NO_CREATE);
        alert.send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
        // Idling the main looper delivers the broadcast to onReceive.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Vous êtes entré dans la zone de l'école", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rolesAreTriedLearnerThenTeacherThenAssistant() throws Exception {
        teacherWithPosition();
        teacher("t_prof_assistant", "7", ANNEE);
        // A learner row whose last column carries the teacher's email.
        ligne("t_inscrit_etudiant", AppConfig.ETUDIANT_TABLE_ROW_2, "0", "5", "E005", "1", "Professeur", "Paul", "M",
                "", "", "Groupe 1", ANNEE, "1", "", "", "prof@ecole.example");

        PointageActivity activity = pointer();
        // With learner, teacher and assistant rows present, the learner row wins.
        assertEquals(Arrays.asList(true, false, "5"), Arrays.asList(activity.estEtudiant, activity.estProf, activity.idEtudiant));
        // Removing the learner row makes the next opening use teacher row "1". Removing that too
        // leaves assistant row "7", still reported as estProf.
        SavItemsController.deleteData(app, activity, "", 9, "t_inscrit_etudiant", AppConfig.ETUDIANT_TABLE_ROW_2,
                new String[]{"", "5"}, 1, false);
        activity = pointer();
        assertEquals(Arrays.asList(false, true, "1"), Arrays.asList(activity.estEtudiant, activity.estProf, activity.idProf));
        SavItemsController.deleteData(app, activity, "", 9, "t_professeur_univ", AppConfig.ENSEIGNANT_TABLE_ROW,
                new String[]{"", "1"}, 1, false);
        activity = pointer();
        assertEquals(Arrays.asList(false, true, "7"), Arrays.asList(activity.estEtudiant, activity.estProf, activity.idProf));
    }

    @Test
    public void unreachableServerShowsTheNetworkErrorWithThePosition() throws Exception {
        teacherWithPosition();
        // Stops the school server so that port 8086 is free for the silent socket.
        ServeurEcole.arreter();
        // A server that takes the connection and never answers.
        try (ServerSocket silent = new ServerSocket(8086, 50, java.net.InetAddress.getByName("127.0.0.1"))) {
            PointageActivity activity = pointer();
            // The request gets no answer, so the text shows the network error and still the
            // position that was read.
            assertTrue(texte(activity), texte(activity).startsWith("Erreur! Problème de connexion réseau"));
            assertTrue(texte(activity), texte(activity).contains("latitude: 9.5; longitude: -13.7"));
        }
    }

    @Test
    public void withoutLocationPermissionAsksForIt() throws Exception {
        // No permission grant here, unlike teacherWithPosition, so the screen shows a toast and a
        // dialog asking for access.
        catalogue();
        connecter("1", "Professeur", "Paul", "prof@ecole.example", PROF);

        pointer();

        assertEquals("Veuillez autoriser l'accès à votre position", ShadowToast.getTextOfLatestToast());
        assertEquals("Autorisation réquise", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }
}
