/*
 * Records a check-in for the signed-in user at a school. On creation it checks the session and
 * reads the school id from the intent. It reads the device's last known position and works out
 * whether the user is a student, teacher or assistant. It then posts the user and coordinates to
 * the check-in endpoint and writes the server's reply, or a mapped network error, into the single
 * status text view. Fields carry coordinates, role results and messages between onCreate,
 * initialiserLocalisation and the request callbacks, so initialiserLocalisation must run before
 * checkLogin_2 is called.
 */
package com.telratro.gssainteviviane.activities;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telratro.gssainteviviane.R;
import com.telratro.gssainteviviane.auther.AppConfig;
import com.telratro.gssainteviviane.auther.AppController;
import com.telratro.gssainteviviane.auther.MyLocationListener;
import com.telratro.gssainteviviane.auther.Utils;
import com.telratro.gssainteviviane.databasehelper.SQLiteHandler;
import com.telratro.gssainteviviane.databasemanager.SessionManager2;
import com.telratro.gssainteviviane.service.AlertReceiver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PointageActivity extends AppCompatActivity {
    Button btn_follow;
    private static final int REQUEST_PERMISSIONS = 100;
    /**
     * Column label arrays; the entry at index 1 plus "_0" forms the map key for the first row's
     * id, e.g. a label "X" gives key "X_0".
     */
    private static String tblRowLabel_etudiant [] = AppConfig.ETUDIANT_TABLE_ROW_2;
    private static String tblRowLabel_profil [] = AppConfig.PROFIL_TABLE_ROW;
    private static String tblRowLabel_prof [] = AppConfig.ENSEIGNANT_TABLE_ROW;
    /**
     * Static, so the value outlives this activity instance; onCreate resets it so an earlier
     * assistant match does not carry into a new check-in.
     */
    private static String tblName_prof ="t_professeur_univ";
    private static final String[] PERMISSIONS_REQUIRED  = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    TextView txtViewNumSimAndLocation;
    private Context context_this;
    private Activity activity_this;
    /**
     * Becomes true only when a last known location was actually read; it decides whether the
     * location toast is shown.
     */
    boolean localisationAutorisee=false;
    String txtLocation="Impossible d'acceder à votre position";
    LocationManager locationManager = null;
    private String fournisseur;
    MyLocationListener myLocationListener;
    /**
     * Stay 0.0 when no location is available, and are sent to the server as 0.0 in that case.
     */
    Double latitude_position=0.0,longitude_position=0.0,altitude_position=0.0;
    Double latitudeEcole=0.0,longitudeEcole=0.0,altitudeEcole=0.0;
    boolean estProf=false, estEtudiant=false;
    /**
     * idEcole defaults to "0" when the intent has no school id; txtAff_2 holds the reason text
     * shown in the toast when location is unavailable.
     */
    String idProfil="0", idEtudiant="0", idProf="0",txtAff="",idEcole="0",txtAff_2="Impossible d'acceder à votre position";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context_this=this;
        activity_this=this;
        tblName_prof ="t_professeur_univ";
        // Lets the layout draw behind the status bar, which is made transparent on the next line.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Any failure in the flow below, including a NumberFormatException from parsing list
        // counts or school coordinates, ends here as a toast, and the check-in request is then
        // never sent.
        try {
            setContentView(R.layout.activity_launch_screen);
            btn_follow=findViewById(R.id.btn_follow);
            btn_follow.setVisibility(View.GONE);
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            txtViewNumSimAndLocation=findViewById(R.id.txtViewNumSimAndLocation);
            txtViewNumSimAndLocation.setVisibility(View.VISIBLE);
            txtViewNumSimAndLocation.setText(txtAff);
            SQLiteHandler sqLiteHandler = new SQLiteHandler(context_this);
            SessionManager2 sessionManager2 = new SessionManager2(context_this);
            sessionManager2.checkLoggedIn();
            // IS_LOGGEDING is only meaningful after checkLoggedIn above; a user who is not logged
            // in is sent to LoginActivity and this screen is closed.
            if (sessionManager2.IS_LOGGEDING) {
                idEcole="0";
                Bundle bundle = getIntent().getExtras();
                if (bundle != null && bundle.containsKey("idEcole")) {
                     idEcole = bundle.getString("idEcole", "0");
                }
                HashMap<String,String> user = sqLiteHandler.getUserDetails();
                final String nom = user.get("Nom"),prenom = user.get("Prenom");
                final String userEmail = user.get("E_Mail"),userId= user.get("id");
                // Rights are stored for this user and school before checkDroit reads them back.
                sessionManager2.setDroit(context_this,userEmail,userId,""+idEcole,"","");
                sessionManager2.checkDroit();
                // The permission request is asynchronous, so initialiserLocalisation below sees
                // only the permissions already granted at this moment.
                checkPermissions();
                initialiserLocalisation();
                if(!localisationAutorisee){
                    Toast.makeText(context_this,txtAff_2,Toast.LENGTH_LONG).show();
                }

                // Copies the school id into a local so the click handler sends the value resolved
                // here.
                String idEcole_ = idEcole;
                btn_follow.setOnClickListener(v->{
                    Intent intent = new Intent(context_this, PresenceActivity.class);
                    intent.putExtra("idEcole", idEcole_);
                    context_this.startActivity(intent);
                });

                txtAff="Pointage en cours. Patientez SVP...";
                txtViewNumSimAndLocation.setText(txtAff);
                int anneeUniv = Utils.FTN_ANNEE_UNIV_DEFAULT();
                // Role lookup order is student, then teacher, then assistant, and the first list
                // with rows wins; only row 0 of that list supplies the ids.
                HashMap<String,String> listeEtudiant = NiveauActivity.getListeEtudiant_ecole_2(context_this,
                        idEcole+"","t_profil_univ.idEcoleMere","" + anneeUniv,
                        "", userEmail+"","");
                // A missing "nbrData" key becomes the string "null", and parseInt then throws,
                // which lands in the catch below.
                int nbrData_etudiant = Integer.parseInt(listeEtudiant.get("nbrData")+"");
                if(nbrData_etudiant>0){
                    estEtudiant=true;
                    idEtudiant=""+listeEtudiant.get(tblRowLabel_etudiant[1]+"_0");
                    idProfil=""+listeEtudiant.get(tblRowLabel_profil[1]+"_0");
                }else {
                    HashMap<String,String> listeEnseignant = EnseignantActivity.getListeEnseignant(context_this,
                            idEcole+"","t_profil_univ.idEcoleMere","",
                            ""+anneeUniv, userEmail+"","");
                    int nbrData_prof = Integer.parseInt(listeEnseignant.get("nbrData")+"");
                    if(nbrData_prof>0){
                        estProf=true;
                        tblName_prof = "t_professeur_univ";
                        idProf=""+listeEnseignant.get(tblRowLabel_prof[1]+"_0");
                        idProfil=""+listeEnseignant.get(tblRowLabel_profil[1]+"_0");
                    }else {
                        // Second teacher lookup filtered on "Assistant"; a match switches the
                        // table name to the assistant table.
                        listeEnseignant = EnseignantActivity.getListeEnseignant(context_this,
                                idEcole+"","t_profil_univ.idEcoleMere","Assistant",
                                ""+anneeUniv, userEmail+"","");
                        nbrData_prof = Integer.parseInt(listeEnseignant.get("nbrData")+"");
                        if(nbrData_prof>0){
                            estProf=true;
                            tblName_prof = "t_prof_assistant";
                            idProf=""+listeEnseignant.get(tblRowLabel_prof[1]+"_0");
                            idProfil=""+listeEnseignant.get(tblRowLabel_profil[1]+"_0");
                        }

                    }
                }
                // Sent whatever the role outcome, and even without a location, in which case the
                // coordinates are 0.0.
                checkLogin_2(""+userId, ""+userEmail, ""+idEcole);
            }else {
                startActivity(new Intent(context_this, LoginActivity.class));
                finish();
            }
        }catch (Exception ex){
            Toast.makeText(this,"Erreur! "+ex.getMessage(),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public boolean isInternetConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the progress bar and a waiting text, then queues a POST built from the fields. Both
     * callbacks hide the progress bar, show the follow button and replace the status text.
     */
    private void checkLogin_2(final String userId, final String userEmail, final String idEcole) {
        final View viewProgressBar= findViewById(R.id.progressBar);
        viewProgressBar.setVisibility(View.VISIBLE);
        txtAff="Pointage en cours !";
        btn_follow.setVisibility(View.GONE);
        txtViewNumSimAndLocation.setText(txtAff);

        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();
        Cache cache = requestQueue.getCache();
        // Empties the shared queue's cache, and caching is also disabled on the request, so the
        // reply always comes from the server.
        cache.clear();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_POINTAGE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The follow button reappears after any reply, letting the user open
                // PresenceActivity for this school.
                btn_follow.setVisibility(View.VISIBLE);
                viewProgressBar.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The server's message is shown as is; a body that is not JSON, or lacks
                    // "error_msg", shows the JSON exception text instead.
                    txtAff=jObj.getString("error_msg");
                } catch (JSONException e) {
                    txtAff="Erreur! "+e.getMessage();
                }
                txtViewNumSimAndLocation.setText(txtAff);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                btn_follow.setVisibility(View.VISIBLE);
                // Concatenating with "" turns a null message into the string "null", which is why
                // the first branch compares against "null".
                String errMsg=""+error.getMessage();
                // Messages are matched by substring; one that matches none of the cases is shown
                // unchanged, passed through the HTML parser.
                if(errMsg.equalsIgnoreCase("null")) {
                    errMsg="<div>Erreur! Problème de connexion réseau</div><div>latitude: <b>"+latitude_position+"</b>; longitude: <b>"+longitude_position+"</b>; altitude: <b>"+altitude_position+"</b></div>";
                }else if(errMsg.contains("java.net.NoRouteToHostException")) {
                    errMsg="Erreur! Vous n'êtes pas à l'école";
                }else if(errMsg.contains("No address associated")) {
                    errMsg="Erreur! Vous n'êtes pas en classe";
                }
                // Two-argument fromHtml exists only from API 24; older devices use the
                // one-argument form.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    txtViewNumSimAndLocation.setText(Html.fromHtml(errMsg,Html.FROM_HTML_MODE_LEGACY));
                }else {
                    txtViewNumSimAndLocation.setText(Html.fromHtml(errMsg));
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to pointage url
                Map<String, String> params = new HashMap<String, String>();
                params.put("idEcole", idEcole);
                params.put("userEmail", userEmail);
                params.put("userId", userId);
                // Coordinates are read from the fields when the request is built. Keys must match
                // what the endpoint reads, spelling included.
                params.put("latitude_posistion", "" + latitude_position);
                params.put("longitude_position", "" + longitude_position);
                return params;
            }

        };

        // Disable caching
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Returns false at the first permission not granted and true for an empty array. A permission
     * whose check throws is skipped, as if granted.
     */
    private boolean checkPermission(String[] permission) {
        for (String p : permission) {
            try {
                int result = ContextCompat.checkSelfPermission(getApplicationContext(), p);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } catch (Exception ex) {

            }
        }
        return true;
    }
    /**
     * Does nothing when all permissions are granted; otherwise shows a non-cancellable dialog
     * whose OK button requests them with code REQUEST_PERMISSIONS.
     */
    private void checkPermissions() {
        if (!checkPermission(PERMISSIONS_REQUIRED)) {
            boolean isRequestPermission = true;
            // Stops at the first permission for which no rationale should be shown.
            for (String p : PERMISSIONS_REQUIRED) {
                isRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(PointageActivity.this, p);
                if (!isRequestPermission) {
                    break;
                }
            }
            // The message is empty when every permission wants a rationale, and carries a warning
            // otherwise.
            String msg = isRequestPermission ? "" : "Vous avez interdit cetaines actions. Prière de les autoriser";

            new AlertDialog.Builder(this)
                    .setTitle("Autorisation réquise")
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(PointageActivity.this, PERMISSIONS_REQUIRED, REQUEST_PERMISSIONS);
                        }
                    })
                    .create()
                    .show();
        }
    }
    /**
     * Reads the last known position, stores it in the fields, loads the school's coordinates and
     * registers a proximity alert around them. Each failure path leaves a reason in txtAff_2.
     */
    private void initialiserLocalisation() {
        // Location counts as refused only when both fine and coarse access are denied.
        if (ActivityCompat.checkSelfPermission(context_this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            localisationAutorisee=false;
            txtAff_2="Veuillez autoriser l'accès à votre position";
        }else 
        {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!gpsEnabled && !networkEnabled) {
                txtAff_2 = "La localisation GPS ou réseau est désactivée";
                // fournisseur has not been assigned on this path, so the text shows it as null
                // unless an earlier call set it.
                txtLocation = "  Fournisseur: " + fournisseur + "\n" + txtAff_2 + " ";
            } else {
                // The network provider is preferred whenever it is enabled, with GPS used only as
                // a fallback.
                if (networkEnabled) {
                    fournisseur = LocationManager.NETWORK_PROVIDER;
                } else {
                    fournisseur = LocationManager.GPS_PROVIDER;
                }
                // No new fix is requested; the value may be old, or null if the provider has none.
                Location location = locationManager.getLastKnownLocation(fournisseur);
                if (location != null) {
                    localisationAutorisee=true;
                    latitude_position = location.getLatitude();
                    longitude_position = location.getLongitude();
                    altitude_position = location.getAltitude();
                    txtAff_2 = String.format("  Latitude : %f - Longitude : %f\n", latitude_position, longitude_position);
                    String altitude = String.format(" Altitude : %f\n", altitude_position);

                    txtLocation = "  Fournisseur: " + fournisseur + "\n" + txtAff_2 + " " + altitude;
                    myLocationListener=new MyLocationListener();
                    myLocationListener.onLocationChanged(location);
                    HashMap<String,String> listeEcole = EcoleActivity.getListeEcole(context_this,
                            idEcole+"");
                    // With no school row, the school coordinates stay 0.0 and the alert below is
                    // centred there.
                    int nbrData_ecole = Integer.parseInt(listeEcole.get("nbrData")+"");
                    if(nbrData_ecole>0){
                        // Columns 22 and 23 of the school row hold latitude and longitude; a
                        // missing value parses as "null" and throws.
                        latitudeEcole=Double.parseDouble(""+listeEcole.get(AppConfig.ECOLE_TABLE_ROW[22]+"_0"));
                        longitudeEcole=Double.parseDouble(""+listeEcole.get(AppConfig.ECOLE_TABLE_ROW[23]+"_0"));
                    }

                    Intent intent = new Intent(this, AlertReceiver.class);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across
                    // calls.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // Radius is 100*360 = 36000 metres, and -1 means the alert never expires.
                    locationManager.addProximityAlert(latitudeEcole,longitudeEcole,100*360,-1,pendingIntent);

                } else {
                    txtAff_2 = "Impossible d'acceder à votre position !";
                }
            }
        }
    }

}
