package com.telratro.gssainteviviane.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Toast;

import com.telratro.gssainteviviane.databasemanager.SessionManager2;

/** The proximity alert of the school's area: tells the user he entered or left it, when notifications are on. */
public class AlertReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!new SessionManager2(context).notificationsActives()) return;
        boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);
        Toast.makeText(context, entering ? "Vous êtes entré dans la zone de l'école"
                : "Vous avez quitté la zone de l'école", Toast.LENGTH_LONG).show();
    }
}
