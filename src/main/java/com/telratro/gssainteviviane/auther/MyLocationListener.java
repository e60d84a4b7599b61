package com.telratro.gssainteviviane.auther;

import android.location.Location;
import android.location.LocationListener;

/** Keeps the last position it was given. */
public class MyLocationListener implements LocationListener {
    public Location location;

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }
}
