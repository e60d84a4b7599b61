/*
 * Serves as the Application object, giving a process-wide Volley queue. It also gathers shared UI
 * helpers: a time-field formatter, a one-button message dialog, drawer navigation that starts a
 * screen with school and level extras, and the options-menu notification switch. mInstance is set
 * in onCreate, so getInstance returns null until the application has started.
 */
package com.telratro.gssainteviviane.auther;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.telratro.gssainteviviane.R;
import com.telratro.gssainteviviane.activities.PlanningExecuteActivity_2;
import com.telratro.gssainteviviane.activities.PointageActivity;
import com.telratro.gssainteviviane.activities.PresenceActivity;
import com.telratro.gssainteviviane.databasemanager.SessionManager2;

public class AppController extends Application {
    /**
     * Static, so any class can reach the single application object.
     */
    private static AppController mInstance;
    /**
     * Created on first use and then reused for every request.
     */
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // The application context keeps the queue from holding an activity alive.
        if (mRequestQueue == null) mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag lets a caller cancel related requests together with RequestQueue.cancelAll(tag).
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    /** Keeps a time field as HH:mm: the ":" after two digits, at most 5 characters. */
    public static void watchEditText(EditText editText, String type) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!type.equals("heure")) return;
                String text = s.toString(), heure = text;
                // A colon is added after two characters only when none is typed: 0830 becomes
                // 08:30, 123 becomes 12:3, and 8:30 is left as it is.
                if (heure.length() > 2 && heure.indexOf(':') < 0) heure = heure.substring(0, 2) + ":" + heure.substring(2);
                // Extra characters are cut, so 08:3045 becomes 08:30.
                if (heure.length() > 5) heure = heure.substring(0, 5);
                // Replacing the text calls this watcher again; the equality check makes that
                // second pass change nothing, which ends the loop.
                if (!heure.equals(text)) s.replace(0, s.length(), heure);
            }
        });
    }

    public static void showMessage(Context context, String message) {
        // A null listener on OK just closes the dialog.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }

    /** Starts the screen of the drawer item clicked, with the school and level extras. */
    public static void NavigationItem(Activity activity, Context context, MenuItem item, String idEcole,
                                      String labelEcole, String labelQuartier, String typeApprenant,
                                      String anneeUniv, String idProfil, String idNiveau, String labelNiveau) {
        int id = item.getItemId();
        Class<?> screen = id == R.id.nav_pointage ? PointageActivity.class
                : id == R.id.nav_presence ? PresenceActivity.class
                : id == R.id.nav_planning ? PlanningExecuteActivity_2.class : null;
        // Any other menu id starts nothing.
        if (screen == null) return;
        Intent intent = new Intent(context, screen);
        // All eight extras are always set; PresenceActivity reads idNiveau and idEcole to pick its
        // filter.
        intent.putExtra("idEcole", idEcole);
        intent.putExtra("labelEcole", labelEcole);
        intent.putExtra("labelQuartier", labelQuartier);
        intent.putExtra("typeApprenant", typeApprenant);
        intent.putExtra("anneeUniv", anneeUniv);
        intent.putExtra("idProfil", idProfil);
        intent.putExtra("idNiveau", idNiveau);
        intent.putExtra("labelNiveau", labelNiveau);
        activity.startActivity(intent);
    }

    /** action_switch turns the notifications of the school's area on or off. */
    public static void OptionsItem(Activity activity, Context context, MenuItem item, String idEcole,
                                   String labelEcole, String typeApprenant, String labelQuartier, String keyBadge,
                                   String extra1, String extra2, String extra3, String extra4, String extra5,
                                   String anneeUniv, String idNiveau, String idProfil, String labelProfil,
                                   SessionManager2 sessionManager2) {
        if (item.getItemId() == R.id.action_switch) {
            // The new state is the opposite of the stored one. It is saved, mirrored in the menu
            // check mark and announced with keyBadge as the title; other menu ids do nothing.
            boolean actives = !sessionManager2.notificationsActives();
            sessionManager2.setNotifications(actives);
            item.setChecked(actives);
            Toast.makeText(context, keyBadge + (actives ? " activées" : " désactivées"), Toast.LENGTH_SHORT).show();
        }
    }
}
