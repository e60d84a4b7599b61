/*
 * Robolectric tests of NiveauPresenceEtudiantActivity, the screen where a class's presence is
 * taken. Each test seeds the device or the server through AppTest helpers, opens the screen for
 * classe(), then drives it by clicks. The results are checked in four places: the rows the list
 * renders ("n. name (code) | arrival => departure", blank times when there is no presence),
 * toasts, dialogs, and the stored presences read back through PresenceActivity or serveur().
 * Saving restarts the screen, so the later checks look at the next started activity.
 */
package com.telratro.gssainteviviane.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telratro.gssainteviviane.R;
import com.telratro.gssainteviviane.databasehelper.SQLiteHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** A teacher takes the class's presence: select, add, edit, delete. */
public class PresenceScreenTest extends AppTest {

    /**
     * Seeds the connected teacher of level "1" in "2026", one learner with code E001 and one 08:00
     * to 10:00 presence for that learner, then opens the screen offline. The tests built on this
     * read that learner's row as list row 0.
     */
    private NiveauPresenceEtudiantActivity ouvrirHorsLigne() throws InterruptedException {
        catalogue();
        connecter("1", "Professeur", "Paul", "prof@ecole.example", PROF);
        teacher("t_professeur_univ", "1", "2026");
        learner("1", "E001", "Exemple", "Awa");
        presence("0", "1", "2026-12-17", "08:00", "10:00");
        horsLigne();
        return ouvrir(classe());
    }

    /** Opens the edit dialog from the check box, fills in the times given, chooses the action and presses OK. */
    private static void editer(NiveauPresenceEtudiantActivity activity, String arrivee, String depart, int action) {
        // The check box of row 0 opens an AlertDialog, and getLatestDialog() returns it because it
        // is the dialog most recently shown.
        liste(activity).getChildAt(0).findViewById(R.id.checkBox).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null time leaves the field as the dialog filled it, which is what deletesThePresence
        // relies on.
        if (arrivee != null) ((EditText) dialog.findViewById(R.id.heureArriveeEditText)).setText(arrivee);
        if (depart != null) ((EditText) dialog.findViewById(R.id.heureDepartEditText)).setText(depart);
        // action is a radio button id, either modifier or supprimer, and it must be checked before
        // OK because the positive button acts on the chosen option.
        dialog.findViewById(action).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Reads the presences stored on the device for learner id "1". The result is a flat map: each
     * row's values use a "_0", "_1"… suffix, and "nbrData" holds the row count.
     */
    private HashMap<String, String> presenceAwa() {
        return PresenceActivity.getListePresenceOffLine_this(app, "1", "", "", "", "");
    }

    @Test
    public void selectsAbsentLearnersAndAddsThemAsPresent() throws Exception {
        catalogue();
        connecter("1", "Professeur", "Paul", "prof@ecole.example", PROF);
        NiveauPresenceEtudiantActivity activity = ouvrir(classe());
        View add = activity.findViewById(R.id.addBottomButton);

        // Pressing add with nothing selected only gives the toast checked next.
        add.performClick();
        assertEquals("Veuillez sélection un élément de la liste", ShadowToast.getTextOfLatestToast());
        liste(activity).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, add.getVisibility());
        // Selecting a learner who has no presence fills that row with the default 08:00 => 10:00
        // before anything is saved.
        liste(activity).getChildAt(1).performClick();
        assertEquals("2. Awa Exemple (E001) | 08:00 => 10:00", lignes(activity).get(1));
        add.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Voulez-vous vraiment ajouter 2 apprenants à la liste des présents ?",
                ((TextView) dialog.findViewById(R.id.messageTextView)).getText().toString());
        // Confirming saves the two selected learners, finishes this screen and starts a fresh one.
        // suivante() picks up the fresh screen, and attendre() waits for its three rows to load.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(activity.isFinishing());
        NiveauPresenceEtudiantActivity reloaded = suivante(NiveauPresenceEtudiantActivity.class);
        attendre(() -> lignes(reloaded).size() == 3);
        assertEquals(Arrays.asList("1. Binta Essai (E002) | 08:00 => 10:00", "2. Awa Exemple (E001) | 08:00 => 10:00",
                "3. Chérif Test (E003) |  => "), lignes(reloaded));
        // Both selected learners reached the server for that date and time slot.
        assertEquals(Arrays.asList("2"), serveur("SELECT COUNT(*) FROM t_controle_presence WHERE dateControle='2026-12-17'"
                + " AND idTrancheHoraire='1' AND typeControle='1'"));
    }

    @Test
    public void listStaysWhenTheScreenIsRecreated() throws Exception {
        catalogue();
        connecter("1", "Professeur", "Paul", "prof@ecole.example", PROF);
        // ActivityController is used here so that the same screen can be recreated in place.
        ActivityController<NiveauPresenceEtudiantActivity> screen = Robolectric.buildActivity(
                NiveauPresenceEtudiantActivity.class, classe()).setup();
        attendre(() -> lignes(screen.get()).size() == 3);
        List<String> rows = lignes(screen.get());

        screen.recreate();
        attendre(() -> lignes(screen.get()).size() == 3);

        assertEquals(rows, lignes(screen.get()));
        // A selection still works after recreation: row 2 gets the default times and add becomes
        // visible.
        liste(screen.get()).getChildAt(2).performClick();
        assertEquals("3. Chérif Test (E003) | 08:00 => 10:00", lignes(screen.get()).get(2));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.addBottomButton).getVisibility());
    }

    @Test
    public void whoTeachesNeitherThisClassNorIsAdministratorSelectsNobody() throws Exception {
        ouvrirHorsLigne();
        // Removing the stored users lets another user, id "3", connect. That user has no teacher
        // row for this class.
        new SQLiteHandler(app).deleteUsers();
        connecter("3", "Exemple", "Awa", "awa@ecole.example", PROF);
        // This learner is added after the first opening and becomes list row 0.
        learner("2", "E002", "Essai", "Binta");
        NiveauPresenceEtudiantActivity activity = ouvrir(classe());

        liste(activity).getChildAt(0).performClick();

        // The click leaves the row without times, and add stays hidden.
        assertEquals("1. Binta Essai (E002) |  => ", lignes(activity).get(0));
        assertEquals(View.GONE, activity.findViewById(R.id.addBottomButton).getVisibility());
    }

    @Test
    public void editsThePresenceTimes() throws Exception {
        NiveauPresenceEtudiantActivity activity = ouvrirHorsLigne();

        // The times are typed without a colon.
        editer(activity, "0830", "1030", R.id.modifierRadioButton);

        assertEquals("Modification effectuée", ShadowToast.getTextOfLatestToast());
        HashMap<String, String> presence = presenceAwa();
        // The stored times gain their colon, dateDebut joins the date to the new arrival, and
        // nbrData stays "1", so the presence was updated in place rather than added again.
        assertEquals(Arrays.asList("08:30", "10:30", "2026-12-17 08:30", "1"), Arrays.asList(presence.get("heureArrivee_0"),
                presence.get("heureDepart_0"), presence.get("dateDebut_0"), presence.get("nbrData")));
        // The screen started after the save lists the new times.
        assertEquals("1. Awa Exemple (E001) | 08:30 => 10:30",
                lignes(ouvrir(shadowOf(app).getNextStartedActivity())).get(0));
    }

    @Test
    public void refusesTimesThatAreWrong() throws Exception {
        NiveauPresenceEtudiantActivity activity = ouvrirHorsLigne();
        // The four cases are: departure before arrival, a one-digit hour, hour 25, and a badly
        // split time.
        String[][] refusees = {{"10:00", "09:30", "Le départ ne doit pas être inférieure à l'arrivée!"},
                {"8:00", "10:00", "Veuillez saisir une heure valide!"}, {"08:00", "25:00", "Veuillez saisir une heure valide!"},
                {"1:234", "10:00", "Veuillez saisir une heure valide!"}};
        for (String[] heures : refusees) {
            editer(activity, heures[0], heures[1], R.id.modifierRadioButton);
            assertEquals(heures[2], ShadowToast.getTextOfLatestToast());
            // Dismissing between cases makes each case start from a newly opened dialog.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // None of the refused times reached the stored presence.
        assertEquals("08:00", presenceAwa().get("heureArrivee_0"));
        // A refusal keeps this screen open, whereas a successful save restarts it.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void deletesThePresence() throws Exception {
        NiveauPresenceEtudiantActivity activity = ouvrirHorsLigne();

        editer(activity, null, null, R.id.supprimerRadioButton);

        assertEquals("Suppression effectuée", ShadowToast.getTextOfLatestToast());
        // nbrData "0" means the learner's only presence row is gone from the device.
        assertEquals("0", presenceAwa().get("nbrData"));
    }

    @Test
    public void profilePictureShowsTheUser() throws Exception {
        NiveauPresenceEtudiantActivity activity = ouvrirHorsLigne();

        activity.findViewById(R.id.imageView).performClick();

        // The dialog message holds the connected user's first name and surname, followed by the
        // e-mail on the next line.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                .contains("Paul Professeur\nprof@ecole.example"));
    }
}
