/*
 * Opens the class presence screen offline for an administrator with two enrolled learners, then
 * works its drawer and toolbar. tiroir fires a drawer menu item and returns the intent it started.
 * planning builds the started screen and flattens its table into rows of space-joined cells. The
 * switch test checks that the toolbar switch and AlertReceiver share the notifications preference
 * kept by SessionManager2.
 */
package com.telratro.gssainteviviane.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.telratro.gssainteviviane.R;
import com.telratro.gssainteviviane.service.AlertReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The drawer of the class's screen, its notifications switch and the executed planning. */
public class NavigationTest extends AppTest {
    /**
     * Rights at school "1" for every profile, since the profile is empty: view and add learners,
     * with no estAdministrateur row.
     */
    static final String ADMIN = "[{\"idEcole\":\"1\",\"idProfil\":\"\",\"droit\":\"apprenantVoir\"},"
            + "{\"idEcole\":\"1\",\"idProfil\":\"\",\"droit\":\"apprenantAjouter\"}]";

    private NiveauPresenceEtudiantActivity classe(String droits) throws InterruptedException {
        // The catalogue, user and learners are all seeded, and the network cut, before the screen
        // opens.
        catalogue();
        connecter("2", "Administratrice", "Ada", "admin@ecole.example", droits);
        learner("1", "E001", "Exemple", "Awa");
        learner("2", "E002", "Essai", "Binta");
        horsLigne();
        return ouvrir(classe());
    }

    private Intent tiroir(NiveauPresenceEtudiantActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The intent is consumed, so each call sees only what this item started.
        return shadowOf(app).getNextStartedActivity();
    }

    private List<String> planning(NiveauPresenceEtudiantActivity activity) throws Exception {
        PlanningExecuteActivity_2 screen = Robolectric.buildActivity(PlanningExecuteActivity_2.class, tiroir(activity, R.id.nav_planning)).setup().get();
        // The content view's first child is a ViewGroup whose first child is the table, the layout
        // CustomTable builds.
        TableLayout table = (TableLayout) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            List<String> cells = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++) cells.add(((TextView) row.getChildAt(j)).getText().toString());
            rows.add(String.join(" ", cells));
        }
        return rows;
    }

    @Test
    public void drawerOpensTheExecutedPlanning() throws Exception {
        NiveauPresenceEtudiantActivity activity = classe(ADMIN);
        // With no presences, only the header row shows.
        assertEquals(Arrays.asList("Date Arrivée Départ Type Présents"), planning(activity));

        // Three unsynchronised presences: both learners on the earlier day and the first learner
        // on the later day.
        presence("0", "1", "2026-12-16", "08:10", "10:00");
        presence("0", "2", "2026-12-16", "08:00", "09:50");
        presence("0", "1", "2026-12-17", "08:00", "09:00");

        // Through CustomTable's query, the earlier day groups two records: MIN of 08:10 and 08:00
        // is 08:00, MAX of 10:00 and 09:50 is 10:00, and the count is 2. The later day has one
        // record, and newest comes first.
        assertEquals(Arrays.asList("Date Arrivée Départ Type Présents", "2026-12-17 08:00 09:00 1 1",
                "2026-12-16 08:00 10:00 1 2"), planning(activity));
    }

    @Test
    public void drawerOpensCheckInAndPresencesOfTheSchool() throws Exception {
        NiveauPresenceEtudiantActivity activity = classe(ADMIN);

        Intent pointage = tiroir(activity, R.id.nav_pointage);
        Intent presences = tiroir(activity, R.id.nav_presence);

        // Both items pass school id "1"; the presences item also passes level "1" from the
        // screen's extras.
        assertEquals(Arrays.asList(PointageActivity.class.getName(), "1", PresenceActivity.class.getName(), "1", "1"),
                Arrays.asList(pointage.getComponent().getClassName(), pointage.getStringExtra("idEcole"),
                        presences.getComponent().getClassName(), presences.getStringExtra("idEcole"),
                        presences.getStringExtra("idNiveau")));
    }

    @Test
    public void switchTurnsTheSchoolAreaNotificationsOffAndOn() throws Exception {
        NiveauPresenceEtudiantActivity activity = classe(ADMIN);
        Menu menu = ((Toolbar) activity.findViewById(R.id.htab_toolbar)).getMenu();
        MenuItem item = menu.findItem(R.id.action_switch);
        // The switch is shown in the toolbar under the title "Notifications".
        assertEquals(Arrays.asList(true, "Notifications"), Arrays.asList(item.isVisible(), item.getTitle().toString()));
        Intent entering = new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true);

        // The first toggle turns notifications off, so the receiver returns before making a toast.
        menu.performIdentifierAction(R.id.action_switch, 0);
        // Reset after the toggle, so any toast from the toggle itself is not counted.
        ShadowToast.reset();
        new AlertReceiver().onReceive(app, entering);
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(item.isChecked());

        // The second toggle turns them back on, so the same intent now shows the entering message.
        menu.performIdentifierAction(R.id.action_switch, 0);
        new AlertReceiver().onReceive(app, entering);
        assertEquals("Vous êtes entré dans la zone de l'école", ShadowToast.getTextOfLatestToast());
    }
}
