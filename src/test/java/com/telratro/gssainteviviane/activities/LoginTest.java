/*
 * Drives LoginActivity through its form against the school server, then checks the check-in screen
 * it leads to. It checks SessionManager2's rights filtering directly with a table of cases, and
 * logs an administrator in before opening the class screen. saisir fills both fields, clicks the
 * button and waits for either a toast or the screen finishing, which covers both refusals and
 * success.
 */
package com.telratro.gssainteviviane.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telratro.gssainteviviane.R;
import com.telratro.gssainteviviane.databasemanager.SessionManager2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The login with the school's server, and the rights it gives. */
public class LoginTest extends AppTest {

    private static void saisir(LoginActivity login, String email, String password) throws InterruptedException {
        // Clearing earlier toasts lets the wait see only this attempt's toast.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.emailEditText)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        attendre(() -> ShadowToast.shownToastCount() > 0 || login.isFinishing());
    }

    private LoginActivity loginScreen() {
        // With no logged-in user, PointageActivity finishes at once and starts the login screen,
        // which suivante then builds.
        assertTrue(Robolectric.buildActivity(PointageActivity.class).setup().get().isFinishing());
        return suivante(LoginActivity.class);
    }

    @Test
    public void logsInThenChecksIn() throws Exception {
        LoginActivity login = loginScreen();

        // Two refused attempts, each with its own message, leave the login screen open.
        saisir(login, "", "prof123");
        assertEquals("Veuillez saisir votre e-mail et votre mot de passe", ShadowToast.getTextOfLatestToast());
        saisir(login, "prof@ecole.example", "mauvais");
        assertEquals("E-mail ou mot de passe incorrect", ShadowToast.getTextOfLatestToast());
        saisir(login, "prof@ecole.example", "prof123");

        // On success the login screen finishes and starts the check-in screen with the account's
        // school id "1".
        assertTrue(login.isFinishing());
        PointageActivity pointage = suivante(PointageActivity.class);
        assertEquals("1", pointage.getIntent().getStringExtra("idEcole"));
        // The follow button becoming visible is what the test waits on before reading the result
        // text.
        attendre(() -> pointage.btn_follow.getVisibility() == View.VISIBLE);
        String texte = ((TextView) pointage.findViewById(R.id.txtViewNumSimAndLocation)).getText().toString();
        assertTrue(texte, texte.startsWith("Pointage enregistré: Paul Professeur, École Exemple"));
    }

    @Test
    public void rightsApplyToTheirSchoolAndProfile() {
        SessionManager2 session = new SessionManager2(app);
        session.setLogin("ada@ecole.example", "2", "[{\"idEcole\":\"0\",\"idProfil\":\"\",\"droit\":\"apprenantVoir\"},"
                + "{\"idEcole\":\"1\",\"idProfil\":\"2\",\"droit\":\"apprenantAjouter\"},"
                + "{\"idEcole\":\"2\",\"idProfil\":\"0\",\"droit\":\"estAdministrateur\"},"
                + "{\"idEcole\":\"1\",\"idProfil\":\"0\",\"droit\":\"telratroAdmin2\"}]");
        // Each case lists email, user id, school and profile, then the expected apprenantVoir,
        // apprenantAjouter, estAdministrateur and IS_TELRATRO_ADMIN[2]. Profile "3" loses the row
        // for profile "2" only. School "3" keeps only the row for school "0". Another email finds
        // no stored rights, so every flag is false.
        Object[][] cas = {{"ada@ecole.example", "2", "1", "2", true, true, false, true},
                {"ada@ecole.example", "2", "1", "3", true, false, false, true},
                {"ada@ecole.example", "2", "3", "", true, false, false, false},
                {"autre@ecole.example", "2", "1", "2", false, false, false, false}};
        for (Object[] c : cas) {
            // Both calls run for each case because setDroit replaces the whole current set.
            session.setDroit(app, (String) c[0], (String) c[1], (String) c[2], (String) c[3], "");
            session.checkDroit();
            assertEquals(Arrays.asList(c).subList(4, 8), Arrays.asList(session.apprenantVoir, session.apprenantAjouter,
                    session.estAdministrateur, session.IS_TELRATRO_ADMIN[2]));
        }
    }

    @Test
    public void administratorSelectsLearnersOfAClassHeDoesNotTeach() throws Exception {
        catalogue();
        saisir(loginScreen(), "admin@ecole.example", "admin123");
        NiveauPresenceEtudiantActivity activity = ouvrir(classe());

        // The administrator was seeded with no teacher row for this class, yet after clicking the
        // first row, that row shows learner E002 with the screen's slot and the bottom add button
        // is visible.
        liste(activity).getChildAt(0).performClick();

        assertEquals("1. Binta Essai (E002) | 08:00 => 10:00", lignes(activity).get(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addBottomButton).getVisibility());
    }
}
