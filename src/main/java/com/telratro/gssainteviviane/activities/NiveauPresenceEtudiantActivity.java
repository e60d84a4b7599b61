/*
 * Shows a presence-control list for one class level, group and year, and lets a teacher or
 * administrator mark learners present or edit their times. onCreate resolves the level, profile
 * and school from the local SQLite database, then, when a network is up, chains three POST
 * requests: teachers, then students, then presence rows. Each request uploads local rows and
 * imports the server's rows, and calls the next step from both its success and error callbacks, so
 * the chain always reaches showListPresentOffLine. Offline, it goes straight to the local teacher
 * check and list build. The level, group, times, row list and selection map sit in static fields,
 * so the static dialogs and the nested fragment read the values the activity last set.
 */
package com.telratro.gssainteviviane.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.telratro.gssainteviviane.R;
import com.telratro.gssainteviviane.adapter.DessertAdapter_2;
import com.telratro.gssainteviviane.auther.AppConfig;
import com.telratro.gssainteviviane.auther.AppController;
import com.telratro.gssainteviviane.auther.CircleTransform;
import com.telratro.gssainteviviane.auther.Constantes;
import com.telratro.gssainteviviane.auther.SavItemsController;
import com.telratro.gssainteviviane.databasehelper.SQLiteHandler;
import com.telratro.gssainteviviane.databasemanager.SessionManager2;
import com.telratro.gssainteviviane.model.DataModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity serves as its own drawer listener; every drawer selection is forwarded to
 * AppController.NavigationItem along with the current school, level and profile strings.
 */
public class NiveauPresenceEtudiantActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Local database helper; the shown code uses it only to read the logged-in user's name, email
     * and id in onCreate.
     */
    private SQLiteHandler db;

    private ViewPager viewPager;
    private DrawerLayout drawer;
    /**
     * Rebuilt from scratch on every call to showListPresentOffLine, so each rebuild replaces the
     * previous pages.
     */
    private ViewPagerAdapter adapter;

    private Context context_this;
    private Activity activity_this;

    /**
     * Filled from the local user table only when the session is logged in; otherwise they keep
     * their empty defaults.
     */
    private String userName = "", userSurname = "";
    /**
     * Static because the static dialog methods read userId as the saveBy value of every presence
     * row they write.
     */
    private static String userEmail = "", userId = "";
    private static String idEcole="0", labelEcole="", typeEnseignement="";
    private static String typeAnnee="", typeApprenant="";


    /**
     * Profile, level and group context; onCreate overwrites these from the intent extras and
     * database lookups on every creation, and the nested fragment forwards them as extras to
     * PresenceActivity.
     */
    private static String idProfil = "";
    private static String labelProfil = "";
    private static String labelNiveau = "";
    private static String idNiveau = "0";
    private static String anneeUniv = "0000";
    private static String groupePedag = "Groupe 1";
    private static String labelQuartier = "";
    /**
     * Id of the time slot; it is bound as a query parameter and written into column 8 of each
     * presence row.
     */
    private static String idTrancheHoraire = "";
    private static String indexTypeControle = "";

    /**
     * Set true in showEtudiantOffLine when the logged-in email matches a teacher or assistant row
     * for this level, year and group; it unlocks selecting, adding and editing presences.
     */
    static boolean estProf_niveau = false;
    /**
     * Either flag also lets the student rows into the visible list in showListPresentOffLine.
     */
    private static boolean isStudent_this = false;
    private static boolean isParent_this = false;

    /**
     * Default to today's date and the current HH:mm when the intent carries no values; heureDebut
     * and heureFin become the "start => end" label given to a selected row.
     */
    private static String dateControle, heureDebut, heureFin;

    /**
     * arrayList_1 holds the rows shown in the list; its indexes match the keys of myChecked and
     * the adapter positions passed to the fragment callbacks.
     */
    private static ArrayList<DataModel> arrayList_0;
    private static ArrayList<DataModel> arrayList_1;
    private DummyFragment dummyFragment;

    private static SessionManager2 sessionManager2;

    /**
     * Header model whose colour and title the fragment reads back.
     */
    private static DataModel dataModel;

    /**
     * Tab background colours picked by numColor; since numColor is reset to 0 before the single
     * tab is added, the first entry is the one applied.
     */
    private final static int[] itemColorArray = {
            R.color.amber_50,
            R.color.cyan_50,
            R.color.purple_50,
            R.color.grey,
            R.color.amber_50,
            R.color.cyan_50,
            R.color.purple_50,
            R.color.grey
    };
    private static int numColor = 0;

    FloatingActionButton fab;

    /**
     * Index of the selected tab, written by the tab listener and reset to 0 after an edit; the
     * fragment's click handlers act only when it is 0.
     */
    static int numTab= 0;
    TextView errorTextView;
    TextView userNameSurnameView;
    TextView userEmailView;
    ImageView userImgProfilView;

    /**
     * Maps a row position to its selected state; it is recreated with a false entry for each row
     * that showListPresentOffLine adds.
     */
    private static HashMap<Integer, Boolean> myChecked= new HashMap<>();

    private Button addBottomButton;

    /**
     * Database file name and version passed unchanged to every SavItemsController call so all
     * reads and writes hit the same local schema.
     */
    private static String dbName = "magoenetmz508.db";
    private static int dbVersion = 9;
    /**
     * Column-label arrays from AppConfig; the code reads them by position, so the indexes used
     * below (for example 1 for id, 2 to 10 for presence details) depend on their order.
     */
    private static final String[] tblRowLabel_niveau = AppConfig.NIVEAU_TABLE_ROW_2;
    private static String[] tblRowLabel_trancheHeure = AppConfig.TABLE_ROW_TRANCHE_HEURE;
    private static String tblName_etudiant = "t_inscrit_etudiant";
    private static String[] tblRowLabel_etudiant = AppConfig.ETUDIANT_TABLE_ROW_2;
    private static String tblName_prof = "t_professeur_univ";
    private static String[] tblRowLabel_prof = AppConfig.ENSEIGNANT_TABLE_ROW;
    static String tblName_controlePresence = "t_controle_presence";
    static String[] tblRowLabel_controlePresence = AppConfig.CONTROLE_PRESENCE_TABLE_ROW;
    /**
     * Column types sent with the presence request; the teacher and student requests send their
     * labels in place of types.
     */
    String[] tblRowType_controlePresence = AppConfig.CONTROLE_PRESENCE_TABLE_ROW_TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved state: the list's fragment is built below from the screen's data, never restored empty.
        super.onCreate(null);
        // Reads the intent extras, resolves the level context from the local database, checks the
        // session, wires the toolbar, drawer and tabs, then starts either the online sync chain or
        // the offline list build.
        setContentView(R.layout.activity_tabs_header_fr);
        Toolbar toolbar = findViewById(R.id.htab_toolbar);
        viewPager = findViewById(R.id.htab_viewpager);
        drawer = findViewById(R.id.drawer_layout);
        TabLayout tabLayout = findViewById(R.id.htab_tabs);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.htab_collapse_toolbar);
        ImageView imageViewheader = findViewById(R.id.htab_header);
        addBottomButton = findViewById(R.id.addBottomButton);
        // Hidden until at least one row is selected; onItemClick shows or hides it after every
        // toggle.
        addBottomButton.setVisibility(View.GONE);

        errorTextView = findViewById(R.id.errorTextView);

        context_this = this;
        activity_this = this;

        // Reset so the one tab built later takes the first colour of itemColorArray.
        numColor = 0;
        // Static: reset on every creation, or a class taught before would count for this one.
        estProf_niveau = false;
        // Defining Current Date Time
        Date dateNv = new Date();
        // Both times come from the same instant, so without extras the start and end are equal: a
        // screen opened at 14:05 gets heureDebut and heureFin both "14:05".
        CharSequence dateCal= DateFormat.format("yyyy-MM-dd", dateNv.getTime());
        CharSequence timeStart= DateFormat.format("HH:mm", dateNv.getTime());
        CharSequence timeEnd= DateFormat.format("HH:mm", dateNv.getTime());

        Bundle bundle = getIntent().getExtras();
        // Each value falls back to a default when the key is absent; anneeUniv falls back to "0"
        // here, not the field's "0000".
        idNiveau = (bundle != null && bundle.containsKey("idNiveau")) ? bundle.getString("idNiveau", "0") + "" : "0";
        groupePedag = (bundle != null && bundle.containsKey("groupePedag")) ? bundle.getString("groupePedag", "Groupe 1") + "" : "Groupe 1";
        anneeUniv = (bundle != null && bundle.containsKey("anneeUniv")) ? bundle.getString("anneeUniv", "0") + "" : "0";
        indexTypeControle = (bundle != null && bundle.containsKey("indexTypeControle")) ? bundle.getString("indexTypeControle", "1") + "" : "1";
        // The slot keys are built from the time-slot column labels: "trancheHoraire_" plus label 1
        // gives the slot id, label 2 the start time and label 4 the end time.
        idTrancheHoraire = (bundle != null && bundle.containsKey("trancheHoraire_"+ tblRowLabel_trancheHeure[1])) ? bundle.getString("trancheHoraire_"+ tblRowLabel_trancheHeure[1], "0") + "" : "0";

        heureDebut = (bundle != null && bundle.containsKey("trancheHoraire_" + tblRowLabel_trancheHeure[2])) ? bundle.getString("trancheHoraire_"+ tblRowLabel_trancheHeure[2], timeStart + "") + "" : timeStart + "";
        heureFin = (bundle != null && bundle.containsKey("trancheHoraire_" + tblRowLabel_trancheHeure[4])) ? bundle.getString("trancheHoraire_"+ tblRowLabel_trancheHeure[4], timeEnd + "") + "" : timeEnd + "";
        // Falls back to today in yyyy-MM-dd, the same format later joined with times to form "date
        // HH:mm" values.
        dateControle = (bundle != null && bundle.containsKey("dateControle")) ? bundle.getString("dateControle", dateCal + "") + "" : dateCal + "";

        fab = findViewById(R.id.fab_tabs_header);
        // The floating button is not used on this screen.
        fab.hide();

        db = new SQLiteHandler(context_this);

        // Cleared before the lookups, so a level that is not found leaves empty strings rather
        // than the previous screen's static values.
        idProfil = "";
        labelProfil = "";
        idEcole="";
        labelEcole="";

        // Level -> profile -> school lookups in the offline DB
        HashMap<String, String> listeNiveau = NiveauActivity.getListeNiveau(context_this, idNiveau);
        // Lookup helpers return flat maps keyed "<column>_<row>" plus a "nbrData" count, so the
        // "_0" suffix reads the first matching row; a count of 0 skips the nested profile and
        // school lookups.
        int nbrNiveau = Integer.parseInt(listeNiveau.get("nbrData") + "");
        if(nbrNiveau > 0){
            labelNiveau = "" + listeNiveau.get(tblRowLabel_niveau[2] + "_0");
            idProfil = "" + listeNiveau.get(tblRowLabel_niveau[3] + "_0");
            HashMap<String, String> listeProfil = ProfilActivity.getListeProfil(context_this, idProfil);
            int nbrProfil = Integer.parseInt(listeProfil.get("nbrData") + "");
            if(nbrProfil > 0){
                // The profile row's own id replaces the id read from the level row.
                idProfil = listeProfil.get(AppConfig.PROFIL_TABLE_ROW[1] + "_0");
                labelProfil = listeProfil.get(AppConfig.PROFIL_TABLE_ROW[2] + "_0");
                idEcole = listeProfil.get(AppConfig.PROFIL_TABLE_ROW[3] + "_0");

                HashMap<String, String> listeEcole = EcoleActivity.getListeEcole(context_this, idEcole);
                int nbrEcole = Integer.parseInt(listeEcole.get("nbrData") + "");
                if(nbrEcole > 0){
                    // Only reached when level, profile and school are all found; otherwise the
                    // district and learner-type strings keep their earlier static values.
                    labelEcole = "" + listeEcole.get(AppConfig.ECOLE_TABLE_ROW[2] + "_0");
                    labelQuartier = "" + listeEcole.get(AppConfig.ECOLE_TABLE_ROW[3] + "_0");
                    typeEnseignement = "" + listeEcole.get(AppConfig.ECOLE_TABLE_ROW[5] + "_0");
                    // The district read from the school row is replaced by a fixed value.
                    labelQuartier = "Sonfonia";
                    // University wording by default, switched to school wording when the school's
                    // teaching type is the pre-university one.
                    typeAnnee = "Universitaire";
                    typeApprenant = "Etudiant";
                    if(typeEnseignement.equals("Enseignement pré-universitaire")){
                        typeAnnee = "Scolaire";
                        typeApprenant = "Elève";
                    }
                }
            }
        }
        sessionManager2 = new SessionManager2(context_this);
        // Must run before IS_LOGGEDING is read, since that flag gates the user details, the rights
        // and the add button.
        sessionManager2.checkLoggedIn();

        if(sessionManager2.IS_LOGGEDING){
            HashMap<String, String> user = db.getUserDetails();
            userName = user.get("Nom");
            userSurname = user.get("Prenom");
            userEmail = user.get("E_Mail");
            userId = user.get("id");

            // Registers this school and profile with the session; the rights flags read later
            // (apprenantAjouter, apprenantVoir, estAdministrateur, IS_TELRATRO_ADMIN) come from
            // this session object.
            sessionManager2.setDroit(context_this, userEmail, userId, "" + idEcole, "" + idProfil, "");
            sessionManager2.checkDroit();

            // Attached only when logged in. It reads the static myChecked and arrayList_1 at click
            // time, so it always works on the latest list build.
            addBottomButton.setOnClickListener(v -> {
                List<DataModel> checkedItems = ControleActivity.getCheckedItems(myChecked, arrayList_1);

                final int sizeItemChecked = checkedItems.size();
                // An empty selection shows a toast and opens no dialog.
                if(sizeItemChecked == 0) {
                    Toast.makeText(context_this, "Veuillez sélection un élément de la liste", Toast.LENGTH_LONG).show();
                }
                else {
                    showAddPresentsDialog(context_this, activity_this, myChecked, arrayList_1, dateControle, indexTypeControle, idTrancheHoraire, tblName_etudiant, sizeItemChecked);
                }
            });
        }

        // Loading toolbar header image
        String url = AppConfig.ROOT_LINK +  "/profil/profil"+ idProfil + "_1480.png";
        Glide.with(activity_this).load(url)
                .crossFade()
                .thumbnail(0.0f)
                .placeholder(R.drawable.header)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageViewheader);

        // Toolbar
        setSupportActionBar(toolbar);
        // The title is the profile label, which is empty when the level lookup found nothing.
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(labelProfil);
        }
        ActionBar mainActionBar = getSupportActionBar();
        // Throws at once if the layout's toolbar did not become the action bar, before the up
        // button is set.
        Objects.requireNonNull(mainActionBar);
        mainActionBar.setDisplayHomeAsUpEnabled(true);

        // Drawer
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity_this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Tabs
        tabLayout.setupWithViewPager(viewPager);
        collapsingToolbarLayout.setContentScrimColor(ContextCompat.getColor(context_this, R.color.colorPrimaryDark));
        collapsingToolbarLayout.setStatusBarScrimColor(ContextCompat.getColor(context_this, R.color.colorPrimary));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stored in the static numTab so the fragment's click handlers can tell which tab
                // is active.
                numTab = tab.getPosition();
                viewPager.setCurrentItem(tab.getPosition());
                // Every case is empty; the tab switch only moves the pager.
                switch (tab.getPosition()) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                }
                }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Verify if internet is connected
        if(isInternetConnected()) {
            // Sync the teachers of the level with the online DB
            getEnseignantOnLine(EnseignantActivity.getListeEnseignant(context_this, ""+ idNiveau, "t_matiere_univ.idNiveau", "", "" + anneeUniv, "", "" + groupePedag),
                    "query", "");
        }
        else {
            // get in the offline DB and show these people if any
            showEtudiantOffLine();
        }
    }

    /*----------------------------------------------------------*/
    /***
     *get the teachers in the Online DB and save the result in the device
     */
    private void getEnseignantOnLine(HashMap<String, String> nbrItem, String req, String value) {
        // Non-cancelable and dismissed first thing in both callbacks, so the screen stays blocked
        // until the server answers or Volley reports a failure.
        final ProgressDialog loading = ProgressDialog.show(context_this, "Patienter SVP...", "Envoie en cours...", false, false);
        // Formulate the request and handle the response.
        AppController.getInstance().getRequestQueue().getCache().clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConfig.URL_ADD_DATA_WITH_REQ_STR,
                response -> {
                    boolean error= true;
                    JSONObject response1;
                    // close the progress dialog
                    loading.dismiss();
                    String msgONLINE= "";
                    try {
                        response1 = new JSONObject(response);

                        // Checking for error node in json
                        error = response1.getBoolean("error_get");
                        msgONLINE = response1.getString("error_msg_get");

                        if (!error) {
                            // If no error
                            String reqStr = response1.getString("reqString");
                            JSONArray items = response1.getJSONArray("item");
                            // looping through all the items
                            for (int i = 0; i < items.length(); i++) {
                                // Per-item catch, so one malformed item is reported and skipped
                                // while the rest are still imported.
                                try {
                                    JSONObject item = items.getJSONObject(i);
                                    String[] tblString = new String[tblRowLabel_prof.length];
                                    // Column 0 gets a local placeholder "0"; columns from 1 are
                                    // read from the JSON item by their label, and a missing label
                                    // makes that item fail.
                                    tblString[0] = "0";
                                    for(int j= 1; j < tblRowLabel_prof.length; j++){
                                        tblString[j] = item.getString("" + tblRowLabel_prof[j]);
                                    }
                                    // The index list 2, 3, 5, 6, 10, 11 is the same one sent to
                                    // the server in getParams, so both sides match rows on the
                                    // same columns.
                                    SavItemsController.importeItem_3(context_this, "" + dbName, dbVersion,
                                            tblRowLabel_prof, tblString, "" + tblName_prof,
                                            "BySixEntry", 2, 3, 5, 6, 10, 11);
                                } catch (JSONException e) {
                                    String msg = e.getMessage() + "";
                                    Toast.makeText(context_this, msg, Toast.LENGTH_LONG).show();
                                }
                            }

                        }
                    } catch (JSONException e) {
                        String msg = e.getMessage();
                        Toast.makeText(context_this, msg + "", Toast.LENGTH_LONG).show();
                    }
                    // Then sync the students of the level
                    showMatiereOffLine();
                },
                error -> {
                    // close the progress dialog
                    loading.dismiss();
                    Toast.makeText(context_this, "Erreur! Problème de connexion", Toast.LENGTH_LONG).show();
                    // Then sync the students of the level
                    showMatiereOffLine();
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                int rowNum = 0, i;

                String reqStr, where = "WHERE";
                // send the catalogue table request
                for(i =1; i<tblRowLabel_prof.length; i++) {
                    rowNum= i- 1;
                    params.put("tbl_rowLabel["+ rowNum+"]", tblRowLabel_prof[i] + "");
                    params.put("tbl_rowType["+ rowNum+"]", tblRowLabel_prof[i] + "");
                }
                reqStr= "SELECT t_professeur_univ.idProf AS idProf, t_professeur_univ.emailProf AS emailProf,\n" +
                        "\t\t\t\t\t\tt_professeur_univ.idMatiere AS idMatiere, t_professeur_univ.idProfListe AS idProfListe,\n" +
                        "\t\t\t\t\t\tt_professeur_univ.anneeUniv AS anneeUniv, t_professeur_univ.groupePedag AS groupePedag,\n" +
                        "\t\t\t\t\t\tt_professeur_univ.idQuartier AS idQuartier, t_professeur_univ.cout AS cout,\n" +
                        "\t\t\t\t\t\tt_professeur_univ.autoriser AS autoriser, t_professeur_univ.dateSavProf AS dateSavProf,\n" +
                        "\t\t\t\t\t\tt_professeur_univ.prenom AS prenom, t_professeur_univ.nom AS nom, t_professeur_univ.sexe AS sexe,\n" +
                        "\t\t\t\t\t\tt_professeur_univ.emailOperateur AS emailOperateur, t_professeur_univ.telephone AS telephone\n" +
                        "\t\t\t\t\t FROM "+ tblName_prof +" INNER JOIN t_matiere_univ ON t_professeur_univ.idMatiere=t_matiere_univ.id\n" +
                        "\t\t\t\tINNER JOIN t_niveau_univ ON t_matiere_univ.idNiveau=t_niveau_univ.idLibelle\n" +
                        "\t\t\t\tINNER JOIN t_profil_univ ON t_niveau_univ.idProfil=t_profil_univ.idProfilUniv\n" +
                        "\t\t\t\t";

                // The LIKE filter on value is added only for "prepare"; onCreate passes "query",
                // so only the level and year clause applies. The keyword switches to AND so the
                // fixed clause can follow the filter.
                if (req.equals("prepare")) {
                    reqStr+= " WHERE (" + tblName_prof +"."+ tblRowLabel_prof[2] +" LIKE '%" + value + "%' OR "+ tblName_prof +"."+ tblRowLabel_prof[10] +" LIKE '%" + value + "%' OR "+ tblName_prof +"."+ tblRowLabel_prof[11] +" LIKE '%" + value + "%' OR "+ tblName_prof +"."+ tblRowLabel_prof[12] +" LIKE '%" + value + "%' OR "+ tblName_prof +"."+ tblRowLabel_prof[13] +" LIKE '%" + value + "%') ";
                    where= "AND";
                }

                // Two placeholders, bound in this order by reqArrayForGet[0] (idNiveau) and
                // reqArrayForGet[1] (anneeUniv); results are capped at 200 rows, newest id first.
                reqStr+= " " + where + " t_matiere_univ.idNiveau=? AND " + tblName_prof + ".anneeUniv=?";
                reqStr+= " ORDER BY "+ tblName_prof +"."+ tblRowLabel_prof[1] +" DESC LIMIT 0, 200";

                // Column positions the server uses to match rows, identical to the ones used for
                // the local import.
                int bddTypeIndex= 1, tblIdOffLineIndex= 2,
                        tblIdOnLineIndex= 3, tblLabelIndex= 5, tblIdParentIndex= 6,
                        tblSingleEntryIndex= 10, tblDualEntryIndex= 11;

                params.put("bddType", bddTypeIndex+"");
                params.put("tblName", tblName_prof+"");
                params.put("idOffLineIndex", tblIdOffLineIndex+"");
                params.put("idOnLineIndex", tblIdOnLineIndex+"");
                params.put("labelIndex", tblLabelIndex+"");
                params.put("idParentIndex", tblIdParentIndex+"");
                params.put("singleEntryIndex", tblSingleEntryIndex+"");
                params.put("dualEntryIndex", tblDualEntryIndex+"");

                //Adding parameters
                params.put("reqGroup", "");
                params.put("reqOrder", "");
                params.put("reqLimit", "");
                params.put("reqStringForGet", reqStr + "");
                params.put("reqArrayForGet[0]", idNiveau + "");
                params.put("reqArrayForGet[1]", anneeUniv + "");

                // A map without "nbrData" counts as zero rows, so nothing is uploaded.
                int nbrData= Integer.parseInt((nbrItem.containsKey("nbrData") ? nbrItem.get("nbrData") : "0") + "");
                for(i= 0; i< nbrData; i++){
                    for(int j= 1; j<tblRowLabel_prof.length; j++){
                        String labelItem = tblRowLabel_prof[j] + "_"+ i;
                        // A missing key yields the string "null", which is sent as that column's
                        // value.
                        String datasItem = nbrItem.get(labelItem) + "";
                        params.put("tbl_rowValue_add["+ i +"]["+ (j - 1) +"]", datasItem+"");
                    }
                    // Every uploaded row is sent as an insert with the BySixEntry check mode.
                    params.put("typeReqAdd["+ i +"]", "insert");
                    params.put("typeReqCheck["+ i +"]", "BySixEntry");
                }
                return params;
            }
        };

        stringRequest.setShouldCache(false);
        // Volley is all managed through the RequestQueue, and you have to add your requests to this object to have something happen.
        AppController.getInstance().addToRequestQueue(stringRequest, "req_login");
    }

    /*----------------------------------------------------------*/
    public static void showAddPresentsDialog(final Context context, final Activity activity,
                                             final HashMap<Integer, Boolean> getMyCheck,
                                             final ArrayList<DataModel> arrayList,
                                             final String dateValue,
                                             final String indexTypeControle,
                                             final String idTrancheHoraire,
                                             final String tblName_etudiant,
                                             final int sizeItemChecked) {
        // Prepare the dialog box
        final View dialogBoxView = LayoutInflater.from(context).inflate(R.layout.dialog_msg, null);
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        // Pass the dialog box to an alert dialog
        alert.setView(dialogBoxView);

        TextView msgTextView = dialogBoxView.findViewById(R.id.messageTextView);
        msgTextView.setText("Voulez-vous vraiment ajouter "+ sizeItemChecked + " apprenants à la liste des présents ?");

        // set dialog message
        alert.setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> {}
                )
                .setNegativeButton("ANNULER", (dialog, id) -> dialog.cancel());
        // Create the alert dialog
        final AlertDialog dialog_to_process = alert.create();

        // Show the dialog
        dialog_to_process.show();

        // Override the default onClickListener
        dialog_to_process.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String dateDebut, dateFin, dateSavValue;

            // One timestamp for the whole batch, so all rows saved together share the same
            // saveDate.
            CharSequence dateSav= DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date().getTime());
            dateSavValue = dateSav + "";

            dialog_to_process.dismiss();
            // The selection is rebuilt from the map and list as they are when OK is pressed; the
            // loop counts up to the size measured when the bottom button was tapped.
            List<DataModel> checkedItems =  ControleActivity.getCheckedItems(getMyCheck, arrayList);
            for(int j= 0; j< sizeItemChecked; j++) {
                String cloudSynchronize= "0";

                // LABEL_ITEM_LEVL_2 holds "start => end"
                String heureD= checkedItems.get(j).LABEL_ITEM_LEVL_2.substring(0, checkedItems.get(j).LABEL_ITEM_LEVL_2.indexOf(" => "));
                // The label is split at " => ": "08:00 => 10:00" gives heureD "08:00" and,
                // skipping the four separator characters, heureF "10:00"; with date D, dateDebut
                // becomes "D 08:00" and dateFin "D 10:00".
                dateDebut= dateValue +" "+ heureD;

                String heureF= checkedItems.get(j).LABEL_ITEM_LEVL_2.substring(checkedItems.get(j).LABEL_ITEM_LEVL_2.indexOf(" => ") + 4);
                dateFin= dateValue +" "+ heureF;

                String[] tblString = new String[tblRowLabel_controlePresence.length];
                // Fills every column except the last two, which are set to saveBy and saveDate
                // right after the loop.
                for(int i= 0; i<= (tblString.length - 3); i++){
                    String datas= "0";
                    if(i== 1) datas= cloudSynchronize; // cloudSynchronize
                    if(i== 2) datas= checkedItems.get(j).TBL_STRING[1][1]; // idEtudiant
                    if(i== 3) datas= tblName_etudiant; // table of the learners
                    if(i== 4) datas= dateDebut; // dateDebut
                    if(i== 5) datas= heureD; // heureArrivee
                    if(i== 6) datas= dateFin; // dateFin
                    if(i== 7) datas= heureF; // heureDepart
                    if(i== 8) datas= idTrancheHoraire; // idTrancheHoraire
                    if(i== 9) datas= indexTypeControle; // typeControle
                    if(i== 10) datas= dateValue; // dateControle
                    // A non-null value already in the item's presence row wins over the computed
                    // one. Rows without a stored presence hold only column 0 ("0"), so they take
                    // the computed values; rows with one keep their stored values.
                    if(checkedItems.get(j).TBL_STRING[0][i] != null) datas= checkedItems.get(j).TBL_STRING[0][i];
                    tblString[i]= datas;
                }
                tblString[tblRowLabel_controlePresence.length - 2]= userId; // saveBy
                tblString[tblRowLabel_controlePresence.length - 1]= "" + dateSavValue; // saveDate
                // With ByQuintEntry, the index list names columns 0, 2 (learner), 3 (learner
                // table), 8 (slot), 9 (control type) and 10 (date), as filled above.
                SavItemsController.savItems_3(context, activity,
                        "" + dbName, dbVersion, "" + tblName_controlePresence, tblRowLabel_controlePresence, tblString,
                        "ByQuintEntry", 0, 2, 3, 8, 9, 10,
                        "insert", true);
            }
        });
    }
    /*----------------------------------------------------------*/
    public static void showEditPresence(final Context context, final Activity activity, final DataModel dataModel2, String dateValue) {
        // Prepare the dialog box
        final View dialogBoxView = LayoutInflater.from(context).inflate(R.layout.dialog_edite_presence, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        // Pass the dialog box to an alert dialog
        alert.setView(dialogBoxView);

        TextInputLayout departTextInputLayout = dialogBoxView.findViewById(R.id.heureDepartTextInputLayout);
        departTextInputLayout.setVisibility(View.VISIBLE);

        final EditText heureArriveeEditText = dialogBoxView.findViewById(R.id.heureArriveeEditText);
        final EditText heureDepartEditText = dialogBoxView.findViewById(R.id.heureDepartEditText);

        // Reads arrival from column 5 and departure from column 7 of the presence row, the columns
        // the add dialog fills with heureD and heureF.
        String heureArrivee_txt = dataModel2.TBL_STRING[0][5];
        String heureDepart_txt = dataModel2.TBL_STRING[0][7];
        heureArrivee_txt= (heureArrivee_txt.length() > 12 ? heureArrivee_txt.substring(12) : heureArrivee_txt);
        // Departure keeps its first five characters, so a stored "10:00:00" shows as "10:00";
        // values of five characters or fewer stay as they are.
        heureDepart_txt= (heureDepart_txt.length() > 5 ? heureDepart_txt.substring(0, 5) : heureDepart_txt);

        heureArriveeEditText.setText(heureArrivee_txt);
        heureDepartEditText.setText(heureDepart_txt);

        RadioGroup actionRadioGroup = dialogBoxView.findViewById(R.id.actionRadioGroup);
        TextView titleTextView = dialogBoxView.findViewById(R.id.titleTextView);
        titleTextView.setText(dataModel2.LABEL_ITEM_LEVL_1);

        AppController.watchEditText(heureArriveeEditText, "heure");
        AppController.watchEditText(heureDepartEditText, "heure");

        // set dialog message
        alert.setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> {}
                )
                .setNegativeButton("ANNULER", (dialog, id) -> dialog.cancel());
        // Create the alert dialog to edit the presence
        final AlertDialog dialog_to_edit = alert.create();

        // Show the customized dialog to edit the presence
        dialog_to_edit.show();

        // Override the default onClickListener to process the data before dismiss it
        dialog_to_edit.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String heureArrivee = heureArriveeEditText.getText().toString();
            String heureDepart = heureDepartEditText.getText().toString();
            // Returns -1 when no action is selected, which the first check reports.
            int selectedId = actionRadioGroup.getCheckedRadioButtonId();
            String action = "";
            if (selectedId >= 0) {
                RadioButton checkedRadioButton = dialogBoxView.findViewById(selectedId);
                action = checkedRadioButton.getText().toString();
            }

            if (selectedId <0) {
                Toast.makeText(context, "Veuillez préciser l'action à affaire", Toast.LENGTH_SHORT).show();
            }
            else if (!(action.equals("Supprimer")) && (TextUtils.isEmpty(heureArrivee) || heureArrivee.length() != 5)) {
                heureArriveeEditText.requestFocus();
                Toast.makeText(context, "Veuillez saisir une heure valide!", Toast.LENGTH_SHORT).show();
            }
            else if (!(action.equals("Supprimer")) && (TextUtils.isEmpty(heureDepart) || heureDepart.length() != 5)) {
                heureDepartEditText.requestFocus();
                Toast.makeText(context, "Veuillez saisir une heure valide!", Toast.LENGTH_SHORT).show();
            }
            else {
                // Maps the radio labels to the operation names savItems_3 receives; any other
                // label is passed unchanged.
                if (action.equals("Modifier")) action = "update";
                else if (action.equals("Supprimer")) action = "delete";

                // The -1 defaults act as markers: if parsing throws, the message is shown and the
                // range checks below reject the value.
                int heureArriveeH = -1, heureArriveeM= -1, heureDepartH= -1, heureDepartM= -1;
                try{
                    // Hours and minutes are read at fixed positions: "08:30" gives 8 and 30.
                    heureArriveeH= Integer.parseInt(heureArrivee.substring(0, 2));
                    heureArriveeM= Integer.parseInt(heureArrivee.substring(3, 5));

                    heureDepartH= Integer.parseInt(heureDepart.substring(0, 2));
                    heureDepartM= Integer.parseInt(heureDepart.substring(3, 5));
                }
                catch(Exception e){
                    AppController.showMessage(context, e.getMessage() + "");
                }
                if (heureArriveeH < 0 || heureArriveeH > 23 || heureArriveeM < 0 || heureArriveeM > 59) {
                    heureArriveeEditText.requestFocus();
                    Toast.makeText(context, "Veuillez saisir une heure valide!", Toast.LENGTH_SHORT).show();
                }
                else if (heureDepartH < 0 || heureDepartH > 23 || heureDepartM < 0 || heureDepartM > 59) {
                    heureDepartEditText.requestFocus();
                    Toast.makeText(context, "Veuillez saisir une heure valide!", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Departure before arrival is rejected, equal times are accepted: arrival
                    // 09:15 with departure 09:10 fails, 09:15 with 09:15 passes.
                    if(heureDepartH < heureArriveeH || (heureDepartH == heureArriveeH && heureArriveeM > heureDepartM)) {
                        heureDepartEditText.requestFocus();
                        Toast.makeText(context, "Le départ ne doit pas être inférieure à l'arrivée!", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        // The separator must sit at index 2; "08.30" parses to 8 and 30 above but
                        // fails here.
                        int dp_index_0= heureArrivee.indexOf(":", 0);
                        int dp_index_1= heureDepart.indexOf(":", 0);

                        if(dp_index_0 != 2) {
                            heureArriveeEditText.requestFocus();
                            Toast.makeText(context, "Veuillez saisir une heure valide!", Toast.LENGTH_SHORT).show();
                        }
                        else if(dp_index_1 != 2) {
                            heureDepartEditText.requestFocus();
                            Toast.makeText(context, "Veuillez saisir une heure valide!", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            dialog_to_edit.dismiss();

                            CharSequence dateSav= DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date().getTime());
                            // The same array as the item's presence row, so these writes also
                            // change the DataModel held in the list.
                            String[] tblString = dataModel2.TBL_STRING[0];
                            // Columns 4 to 7 take the same layout as in the add dialog: start
                            // date-time, arrival, end date-time, departure.
                            tblString[4]= dateValue + " " + heureArrivee;
                            tblString[5]= heureArrivee;

                            tblString[6]= dateValue + " " + heureDepart;
                            tblString[7]= heureDepart;

                            tblString[tblRowLabel_controlePresence.length - 2]= userId;
                            tblString[tblRowLabel_controlePresence.length - 1]= "" + dateSav;

                            // Brings the fragment's handlers back to the first tab's state.
                            numTab= 0;

                            // Save the presence in the SQLite DB
                            SavItemsController.savItems_3(context, activity, "" + dbName, dbVersion,
                                    "" + tblName_controlePresence, tblRowLabel_controlePresence, tblString,
                                    "ByQuintEntry", 0,2, 3, 8, 9, 10,
                                    "" + action,true);
                        }
                    }
                }
            }
        });
    }

    /*----------------------------------------------------------*/
    private void showMatiereOffLine() {
        // get the students in the SQLite DB and sync them with the online DB
        HashMap<String, String> item = NiveauActivity.getListeEtudiant(context_this, ""+ idNiveau, ""+ anneeUniv);
        getEtudiantOnLine(item, "" + idNiveau, "t_inscrit_etudiant.idNiveau", "query", "");
    }

    /*----------------------------------------------------------*/
    /***
     *get Etudiant in the Online DB and save the result in the device
     */
    private void getEtudiantOnLine(HashMap<String, String> nbrItem, String valueForAndReq, String tblRowLabelForAndReq, String reqValue, String value) {
        // The same AppConfig array as tblRowLabel_etudiant, so imported rows line up with the ones
        // read back in showListPresentOffLine.
        String[] etudiantTable = AppConfig.ETUDIANT_TABLE_ROW_2;
        final ProgressDialog loading = ProgressDialog.show(context_this, "Patienter SVP...", "Envoie en cours...", false, false);
        // Formulate the request and handle the response.
        AppController.getInstance().getRequestQueue().getCache().clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConfig.URL_ADD_DATA_WITH_REQ_STR,
                response -> {
                    boolean error= true;
                    JSONObject response1;
                    // close the progress dialog
                    loading.dismiss();
                    String msgONLINE= "";
                    try {
                        response1 = new JSONObject(response);

                        // Checking for error node in json
                        error = response1.getBoolean("error_get");
                        msgONLINE = response1.getString("error_msg_get");
                        // Both keys are required: if either is missing, getString throws before
                        // any item is imported, and the outer catch shows the message.
                        String reqStr = response1.getString("reqString_get");
                        String reqArray = response1.getString("reqArray_get");

                        if (!error) {
                            // If no error
                            JSONArray items = response1.getJSONArray("item");
                            // looping through all the items
                            for (int i = 0; i < items.length(); i++) {
                                try {
                                    JSONObject item = items.getJSONObject(i);
                                    String[] tblString = new String[etudiantTable.length];
                                    tblString[0] = "0";
                                    for(int j= 1; j < etudiantTable.length; j++){
                                        tblString[j] = item.getString("" + etudiantTable[j]);
                                    }
                                    // The local indexes 2, 3, 10 are one higher than the server
                                    // indexes 1, 2, 9 sent in getParams, matching the shift of
                                    // uploaded columns to index - 1.
                                    SavItemsController.importeItem_3(context_this, "" + dbName, dbVersion,
                                            etudiantTable, tblString, "" + tblName_etudiant,
                                            "BySixEntry", 2, 3, 10, 10, 10, 10);
                                } catch (JSONException e) {
                                    String msg = e.getMessage() + "";
                                    Toast.makeText(context_this, msg, Toast.LENGTH_LONG).show();
                                }
                            }

                        }
                    } catch (JSONException e) {
                        String msg = e.getMessage();
                        Toast.makeText(context_this, msg + "", Toast.LENGTH_LONG).show();
                    }
                    // Continue with the presence list
                    showEtudiantOffLine();
                },
                error -> {
                    // close the progress dialog
                    loading.dismiss();
                    Toast.makeText(context_this, "Erreur! Problème de connexion", Toast.LENGTH_LONG).show();
                    // Continue with the presence list
                    showEtudiantOffLine();
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                int rowNum = 0, i;

                String reqStr;
                // send the catalogue table request
                reqStr= "SELECT ";
                // Builds the select list column by column, each aliased to its own label with a
                // comma except after the last: labels {id, a, b} give "SELECT t.a AS a, t.b AS b
                // ".
                for(i =1; i<etudiantTable.length; i++) {
                    rowNum= i- 1;
                    params.put("tbl_rowLabel["+ rowNum+"]", etudiantTable[i] + "");
                    params.put("tbl_rowType["+ rowNum+"]", etudiantTable[i] + "");
                    reqStr+= tblName_etudiant +"."+ etudiantTable[i] +" AS "+ etudiantTable[i] +
                            ((i != (etudiantTable.length - 1)) ? ", " : " ");
                }
                // Column 3 of the student row is joined to the level id, then the level to its
                // profile.
                reqStr+= " FROM "+ tblName_etudiant +" INNER JOIN t_niveau_univ ON "+ tblName_etudiant +"."+ etudiantTable[3] +"=t_niveau_univ.idLibelle INNER JOIN t_profil_univ ON t_niveau_univ.idProfil=t_profil_univ.idProfilUniv ";

                String where = " WHERE ";
                // Filter added only for "prepare"; the chain passes "query".
                if (reqValue.equals("prepare")) {
                    reqStr+= "  WHERE (" + tblName_etudiant +"."+ etudiantTable[5] +" LIKE '%" + value + "%' OR "+ tblName_etudiant +"."+ etudiantTable[7] +" LIKE '%" + value + "%' OR "+ tblName_etudiant +"."+ etudiantTable[7] +" LIKE '%" + value + "%' OR "+ tblName_etudiant +"."+ etudiantTable[7] +" LIKE '%" + value + "%' OR "+ tblName_etudiant +"."+ etudiantTable[7] +" LIKE '%" + value + "%') ";
                    where= "AND";
                }

                // The first placeholder tests the column named by the caller and is bound to
                // valueForAndReq; the second tests student column 10 and is bound to anneeUniv.
                reqStr+= " "+ where +" "+ tblRowLabelForAndReq +"=?";
                reqStr+= "  AND "+ tblName_etudiant +"."+ etudiantTable[10] +"=?";
                reqStr+= " ORDER BY "+ tblName_etudiant +"."+ etudiantTable[1] +" DESC LIMIT 0, 200";

                int bddTypeIndex= 1, tblIdOffLineIndex= 1, tblIdOnLineIndex= 2,
                        tblLabelIndex= 9, tblIdParentIndex= 9, tblSingleEntryIndex= 9, tblDualEntryIndex= 9;

                params.put("bddType", bddTypeIndex+"");
                params.put("tblName", tblName_etudiant+"");
                params.put("idOffLineIndex", tblIdOffLineIndex+"");
                params.put("idOnLineIndex", tblIdOnLineIndex+"");
                params.put("labelIndex", tblLabelIndex+"");
                params.put("idParentIndex", tblIdParentIndex+"");
                params.put("singleEntryIndex", tblSingleEntryIndex+"");
                params.put("dualEntryIndex", tblDualEntryIndex+"");

                params.put("reqGroup", "");
                params.put("reqOrder", "");
                params.put("reqLimit", "");
                params.put("reqStringForGet", reqStr + "");
                params.put("reqArrayForGet[0]", valueForAndReq + "");
                params.put("reqArrayForGet[1]", anneeUniv + "");

                // Unlike the teacher request, no default is applied here, so the map must hold
                // "nbrData".
                int nbrData= Integer.parseInt(nbrItem.get("nbrData") + "");
                for(i= 0; i< nbrData; i++){
                    for(int j= 1; j<etudiantTable.length; j++){
                        String labelItem = etudiantTable[j] + "_"+ i;
                        String datasItem = nbrItem.get(labelItem) + "";
                        params.put("tbl_rowValue_add["+ i +"]["+ (j - 1) +"]", datasItem+"");
                    }
                    params.put("typeReqAdd["+ i +"]", "insert");
                    params.put("typeReqCheck["+ i +"]", "BySixEntry");
                }
                return params;
            }
        };

        stringRequest.setShouldCache(false);
        // Volley is all managed through the RequestQueue, and you have to add your requests to this object to have something happen.
        AppController.getInstance().addToRequestQueue(stringRequest, "req_login");
    }

    /***
     * Checks whether the user teaches this level, then loads the presence list
     */
    private void showEtudiantOffLine() {
        // Looks up teacher rows for the logged-in email with an empty role first, then with
        // "Assistant"; a match on either sets estProf_niveau, which onCreate reset to false.
        int nbrCours = Integer.parseInt(""+ EnseignantActivity.getListeEnseignant(context_this, ""+idNiveau, "t_matiere_univ.idNiveau", "", "" + anneeUniv, "" + userEmail, "" + groupePedag).get("nbrData"));
        if(nbrCours > 0){
            estProf_niveau = true;
        }
        else{
            nbrCours = Integer.parseInt(""+ EnseignantActivity.getListeEnseignant(context_this, ""+idNiveau, "t_matiere_univ.idNiveau", "Assistant", "" + anneeUniv, "" + userEmail, "" + groupePedag).get("nbrData"));
            if(nbrCours > 0){
                estProf_niveau = true;
            }
        }
        // Verify if internet is connected
        if(isInternetConnected()) {
            // Local presence rows for this level, slot, control type and date are sent up before
            // the list is built.
            getListPresentOnLine(PresenceActivity.getListePresenceOffLine(context_this, "" + idNiveau, "t_inscrit_etudiant.idNiveau", "" + tblName_etudiant, "" + idTrancheHoraire, "" + indexTypeControle, "" + dateControle), "query", "");
        }
        else {
            // get in the offline DB and show these people if any
            showListPresentOffLine(context_this);
        }
    }

    /*----------------------------------------------------------*/
    private void getListPresentOnLine(HashMap<String, String> item, String req, String value) {
        String tableName= tblName_controlePresence;
        String[] tblRowLabel = tblRowLabel_controlePresence;
        String[] tblRowType = tblRowType_controlePresence;
        final ProgressDialog loading = ProgressDialog.show(context_this, "Patienter SVP...", "Envoie en cours...", false, false);
        // Formulate the request and handle the response.
        AppController.getInstance().getRequestQueue().getCache().clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConfig.URL_ADD_DATA_WITH_REQ_STR,
                response -> {
                    boolean error= true;
                    JSONObject response1;
                    // close the progress dialog
                    loading.dismiss();
                    String msgONLINE= "";
                    try {
                        response1 = new JSONObject(response);

                        // Checking for error node in json
                        error = response1.getBoolean("error_get");
                        msgONLINE = response1.getString("error_msg_get");
                        // Required like the error keys: a missing key stops the handler before
                        // deletions and imports, though the list is still built after the catch.
                        String reqStr = response1.getString("reqString_add");

                        String displayMsg= "";

                        // delete the items removed from the online DB
                        JSONArray item_to_delete = response1.getJSONArray("item_to_delete");

                        for (int j = 0; j < item_to_delete.length(); j++) {
                            String itemToDelete = item_to_delete.getString(j);
                            // display the item to delete
                            displayMsg+= " "+ itemToDelete;
                            // delete the item to delete in the SQLite DB
                            String[] tblString = new String[tblRowLabel.length];
                            for(int j2= 0; j2<tblString.length; j2++){
                                String datas= tblRowLabel[j2];
                                if(j2== 1) datas= itemToDelete; // id...
                                tblString[j2]= datas;
                            }

                            SavItemsController.deleteData(context_this, activity_this, ""+ dbName, dbVersion,
                                    ""+tableName, tblRowLabel, tblString, 1, false);
                        }
                        if (!error) {
                            // If no error
                            response1.getString("reqString");
                            JSONArray items = response1.getJSONArray("item");
                            // looping through all the items
                            for (int i = 0; i < items.length(); i++) {
                                try {
                                    JSONObject itemObject = items.getJSONObject(i);
                                    String[] tblString = new String[tblRowLabel.length];
                                    tblString[0] = "0";
                                    for(int j= 1; j < tblRowLabel.length; j++){
                                        tblString[j] = itemObject.getString("" + tblRowLabel[j]);
                                    }
                                    // These indexes are one higher than the server indexes in
                                    // getParams (1, 2, 4, 5, 6, 7), matching the index - 1 column
                                    // shift.
                                    SavItemsController.importeItem_3(context_this, "" + dbName, dbVersion,
                                            tblRowLabel, tblString, "" + tableName,
                                            "BySixEntry", 2, 3, 5, 6, 7, 8);
                                } catch (JSONException e) {
                                    String msg = e.getMessage() + "";
                                    Toast.makeText(context_this, msg, Toast.LENGTH_LONG).show();
                                }
                            }

                        }
                        else {
                            // A server-side error is shown as the server's own message.
                            Toast.makeText(context_this, "" + msgONLINE, Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (JSONException e) {
                        String msg = e.getMessage();
                        Toast.makeText(context_this, msg + "", Toast.LENGTH_LONG).show();
                    }
                    // Reached after success, a server error or a parse failure, so the list is
                    // always rebuilt.
                    showListPresentOffLine(context_this);
                },
                error -> {
                    // close the progress dialog
                    loading.dismiss();
                    Toast.makeText(context_this, "Erreur! Problème de connexion", Toast.LENGTH_LONG).show();
                    showListPresentOffLine(context_this);
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                int rowNum = 0, i;

                String reqStr, where = "";
                // send the catalogue table request
                reqStr= "SELECT ";
                for(i =1; i< tblRowLabel.length; i++) {
                    rowNum= i- 1;
                    params.put("tbl_rowLabel["+ rowNum+"]", tblRowLabel[i] + "");
                    // This request sends the real column types, where the teacher and student
                    // requests repeat their labels.
                    params.put("tbl_rowType["+ rowNum+"]", tblRowType[i] + "");
                    reqStr+= tableName +"."+ tblRowLabel[i] +" AS "+ tblRowLabel[i] +
                            ((i != (tblRowLabel.length - 1)) ? ", " : " ");
                }

                // Presence column 2 is joined to the learner id, then learner to level and level
                // to profile, so the filters below can use the learner's level, year and group.
                reqStr+= " FROM "+ tableName +" INNER JOIN t_inscrit_etudiant ON "+ tableName +"."+ tblRowLabel[2] +"=t_inscrit_etudiant.idEtudiant INNER JOIN t_niveau_univ ON t_inscrit_etudiant.idNiveau=t_niveau_univ.idLibelle INNER JOIN t_profil_univ ON t_niveau_univ.idProfil=t_profil_univ.idProfilUniv ";

                where = " WHERE ";
                if (req.equals("prepare")) {
                    reqStr+= "  WHERE (" + tableName +"."+ tblRowLabel[5] +" LIKE '%" + value + "%' OR "+ tableName +"."+ tblRowLabel[6] +" LIKE '%" + value + "%' OR "+ tableName +"."+ tblRowLabel[7] +" LIKE '%" + value + "%' OR "+ tableName +"."+ tblRowLabel[4] +" LIKE '%" + value + "%' OR "+ tableName +"."+ tblRowLabel[8] +" LIKE '%" + value + "%') ";
                    where= "AND";
                }
                // Six placeholders, bound in this order by reqArrayForGet[0] to [5]: learner table
                // (column 3), slot (column 8), control type (column 9), level, year and group.
                reqStr+= " "+ where +" "+ tableName +"."+ tblRowLabel[3] +"=?"
                        +" AND "+ tableName +"."+ tblRowLabel[8] +"=?"
                        +" AND "+ tableName +"."+ tblRowLabel[9] +"=?"
                        +" AND t_inscrit_etudiant.idNiveau=?"
                        +" AND t_inscrit_etudiant.anneeUniv=?"
                        +" AND t_inscrit_etudiant.groupePedag=?";


                reqStr+= " ORDER BY "+ tableName +"."+ tblRowLabel[1] +" DESC LIMIT 0, 200";

                // Written as local index minus one, since uploaded columns start at 0 for local
                // column 1: offline id 2 - 1 = 1.
                int bddTypeIndex= 1, tblIdOffLineIndex= 2 - 1, tblIdOnLineIndex= 3 - 1, tblLabelIndex= 5 - 1, tblIdParentIndex= 6 - 1,
                        tblSingleEntryIndex= 7 - 1, tblDualEntryIndex= 8 - 1;

                params.put("bddType", bddTypeIndex+"");
                params.put("tblName", tableName+"");
                params.put("idOffLineIndex", tblIdOffLineIndex+"");
                params.put("idOnLineIndex", tblIdOnLineIndex+"");
                params.put("labelIndex", tblLabelIndex+"");
                params.put("idParentIndex", tblIdParentIndex+"");
                params.put("singleEntryIndex", tblSingleEntryIndex+"");
                params.put("dualEntryIndex", tblDualEntryIndex+"");

                params.put("reqGroup", "");
                params.put("reqOrder", "");
                params.put("reqLimit", "");
                params.put("reqStringForGet", reqStr + "");
                params.put("reqArrayForGet[0]", tblName_etudiant + "");
                params.put("reqArrayForGet[1]", idTrancheHoraire + "");

                params.put("reqArrayForGet[2]", indexTypeControle + "");
                params.put("reqArrayForGet[3]", idNiveau + "");
                params.put("reqArrayForGet[4]", anneeUniv + "");
                params.put("reqArrayForGet[5]", groupePedag + "");

                int nbrData= Integer.parseInt(item.get("nbrData") + "");


                for(i= 0; i< nbrData; i++){
                    for(int j= 1; j<tblRowLabel.length; j++){
                        String labelItem = tblRowLabel[j] + "_"+ i;
                        String datasItem = item.get(labelItem) + "";
                        params.put("tbl_rowValue_add["+ i +"]["+ (j - 1) +"]", datasItem+"");
                    }
                    params.put("typeReqAdd["+ i +"]", "insert");
                    params.put("typeReqCheck["+ i +"]", "BySixEntry");
                }
                return params;
            }
        };

        stringRequest.setShouldCache(false);
        // Volley is all managed through the RequestQueue, and you have to add your requests to this object to have something happen.
        AppController.getInstance().addToRequestQueue(stringRequest, "req_login");
    }

    /***
     * Function to show the list of registered people in the offline DB
     */
    private void showListPresentOffLine(Context context) {
        numColor= 0;
        //adapter
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        arrayList_0= new ArrayList<>();
        arrayList_1= new ArrayList<>();
        myChecked= new HashMap<>();

        // Learners come back as a flat map keyed "<column>_<row>" with a "nbrData" count.
        HashMap<String, String> item_etudiant = NiveauActivity.getListeEtudiant_3(context_this, "" + idNiveau, "" + anneeUniv, "" + groupePedag);
        int nbrData= Integer.parseInt(item_etudiant.get("nbrData") + "");
        for(int j= 0; j< nbrData; j++) {
            String[] tblString_etudiant = new String[tblRowLabel_etudiant.length];
            for(int j2= 0; j2< tblRowLabel_etudiant.length; j2++){
                // The whole learner row is copied as strings; a missing column becomes "null".
                tblString_etudiant[j2]= item_etudiant.get(tblRowLabel_etudiant[j2]+"_"+ j) + "";
            }
            String idEtudiant= item_etudiant.get(tblRowLabel_etudiant[1]+"_"+ j) + "";
            // The member group id is looked up only when the member id is set (not "null", empty,
            // a space or one reserved value); otherwise it stays "xx" and the image URL uses that.
            String telratroMemberId = item_etudiant.get(tblRowLabel_etudiant[14]+"_"+ j) + "", telratroMemberGroupId= "xx";
            String etudiantNom = item_etudiant.get(tblRowLabel_etudiant[2]+"_"+ j) + "";
            String etudiantPrenom = item_etudiant.get(tblRowLabel_etudiant[5]+"_"+ j) + "";
            String etudiantLabel = item_etudiant.get(tblRowLabel_etudiant[4]+"_"+ j) + "";

            if(!(telratroMemberId.equals("null") || telratroMemberId.equals("") || telratroMemberId.equals(" ") || telratroMemberId.equals("contact@school.example"))) {
                HashMap<String, String> telratroMember = LoginActivity.getTelratroMemberOffLine(context_this, telratroMemberId);
                telratroMemberGroupId = (Integer.parseInt(telratroMember.get("nbrData") + "") > 0) ? telratroMember.get(AppConfig.TELRATRO_MEMBER_TABLE_ROW[1] + "_0") : "xx";
            }
            // Get image url
            String etudiantImage= AppConfig.ROOT_LINK + "/telratroMembre/membre"+ telratroMemberGroupId + "_262.png";

            // Presence rows for this learner, slot, type and date; only the first ("_0") is used
            // below.
            HashMap<String, String> nbrPresenceOffLine = PresenceActivity.getListePresenceOffLine_this(context, "" + idEtudiant, "" + tblName_etudiant, ""+ idTrancheHoraire, "" + indexTypeControle, ""+ dateControle);
            String nbrPresence = nbrPresenceOffLine.get("nbrData");

            // Absent colour by default; only column 0 of the row array is set, and it holds "0".
            String couleurItem= "#ffab91";
            String[] tblString_list = new String[tblRowLabel_controlePresence.length];
            tblString_list[0]= "0";
            boolean showCheckBox_1= false, showCheckBox_2= false;
            String heureDepart="", heureArrivee="";
            if(Integer.parseInt(""+nbrPresence) > 0){ // is present
                String myCloudSynchronize = nbrPresenceOffLine.get(tblRowLabel_controlePresence[1] + "_0") + "";

                // showCheckBox_1 is true when the row's column 1 value is one of
                // Constantes.INVALID_VALUES; showCheckBox_2 additionally needs the teacher flag,
                // the add right or the admin flag at index 2.
                showCheckBox_1 = ArrayUtils.contains(Constantes.INVALID_VALUES, myCloudSynchronize);
                showCheckBox_2 = showCheckBox_1 && (estProf_niveau || sessionManager2.apprenantAjouter || sessionManager2.IS_TELRATRO_ADMIN[2]);

                // The stored presence row replaces the placeholder array, so column 0 no longer
                // holds the "0" placeholder.
                for(int j2= 0; j2< tblRowLabel_controlePresence.length; j2++){
                    tblString_list[j2]= nbrPresenceOffLine.get(tblRowLabel_controlePresence[j2]+"_0") + "";
                }
                couleurItem= "#26ae90"; // is present
                // heure d'arrivée controlePresenceValue
                heureArrivee= tblString_list[5];
                // heure de départ controlePresenceValue
                heureDepart= tblString_list[7];
            }
            // For the first learner the label reads "1. <first name> <label> (<name>)"; an absent
            // learner gets " => " as the time label until onItemClick replaces it with the session
            // times.
            String dataInf= (j + 1) +". "+ etudiantPrenom +" "+ etudiantLabel +" ("+ etudiantNom + ")";
            String dataInf_2= heureArrivee +" => "+ heureDepart;
            // TBL_STRING[0] is the presence row and TBL_STRING[1] the learner row; the add dialog
            // reads the learner id from TBL_STRING[1][1] and the edit dialog reads times from
            // TBL_STRING[0][5] and [7].
            DataModel model= new DataModel(new String[][]{tblString_list, tblString_etudiant}, "", dataInf, "", dataInf_2,
                    "", etudiantImage, R.drawable.profile_icon_90,
                    couleurItem, showCheckBox_1, showCheckBox_2, false, false, false, false);

            // The condition does not depend on j, so either every learner is added or none is;
            // when added, key j in myChecked equals the row's list position.
            if(((sessionManager2.apprenantVoir || sessionManager2.IS_TELRATRO_ADMIN[2])) || estProf_niveau || isStudent_this || isParent_this) {
                myChecked.put(j, false);
                arrayList_1.add(model);
            }
        }
        // numColor is 0 here after the reset at the top, so the guard keeps the index within
        // itemColorArray.
        numColor = (numColor >= itemColorArray.length) ? 0 : numColor;

        // DataModel parent item
        dataModel = new DataModel(new String[][]{{""}}, "Contrôle de présence", "", "", "",
                "", "", ContextCompat.getColor(context, itemColorArray[numColor]),
                "", false, false, false, false, false, false);

        // DummyFragment
        dummyFragment = new DummyFragment(activity_this, context_this, dataModel, arrayList_1);
        // Tab title example: level "L1", group "Groupe 1", year "2" and date D give "L1 Groupe 1 -
        // 2: Contrôle de présence (D)".
        adapter.addFrag(dummyFragment, labelNiveau + " " + groupePedag + " - " + anneeUniv + ": Contrôle de présence ("+ dateControle +")");
        numColor++;

        // Setting the new adapter replaces the previous build's pages.
        viewPager.setAdapter(adapter);
    }

    // Close the drawer first if it is open
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Chooses the menu by login state, shows the switch item with the badge title when the session
     * has the add right, and fills the drawer header with the user's name, email and image.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(sessionManager2.IS_LOGGEDING) getMenuInflater().inflate(R.menu.menu_ecole, menu);
        else getMenuInflater().inflate(R.menu.menu_main_login, menu);

        if(sessionManager2.IS_LOGGEDING){
            if(sessionManager2.apprenantAjouter) {
                // get the 'notification_switch'
                MenuItem notificationSwitch = menu.findItem(R.id.action_switch);

                notificationSwitch.setVisible(true);
                notificationSwitch.setTitle(Constantes.KEY_BADGE);
            }
        }
        if(sessionManager2.IS_LOGGEDING) {
            String fullName= userName + " " + userSurname;
            userNameSurnameView =  findViewById(R.id.userNameSurnameView);
            userNameSurnameView.setText(fullName);
            userEmailView = findViewById(R.id.userEmailView);
            userEmailView.setText(userEmail);
            userImgProfilView= findViewById(R.id.imageView);

            // Loading profile image
            String imgProfilUrl = AppConfig.ROOT_LINK +  "/telratroMembre/membre"+ userId + "_262.png";

            Glide.with(NiveauPresenceEtudiantActivity.this).load(imgProfilUrl).crossFade().thumbnail(0.5f).placeholder(R.drawable.profile_icon_90).bitmapTransform( new CircleTransform(NiveauPresenceEtudiantActivity.this)).diskCacheStrategy(DiskCacheStrategy.ALL).into(userImgProfilView);
            userImgProfilView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    EcoleActivity.monProfil( context_this, activity_this);
                }
            });
        }
        return true;
    }

    /**
     * Forwards the item with the screen's context and closes the drawer; returning false leaves
     * the tapped item not shown as selected in the NavigationView.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // drawer click listener
        AppController.NavigationItem( NiveauPresenceEtudiantActivity.this, context_this,
                item,
                "" + idEcole, "" + labelEcole, "" + labelQuartier, "" + typeApprenant, "" + anneeUniv, "" + idProfil,
                "" + idNiveau, "" + labelNiveau);
        drawer.closeDrawers();
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will automatically handle clicks on the Home/Up button, so long as you specify a parent activity in AndroidManifest.xml.
        AppController.OptionsItem(NiveauPresenceEtudiantActivity.this, context_this, item,
                "" + idEcole, "" + labelEcole, ""+  typeApprenant, ""+ labelQuartier, "" + Constantes.KEY_BADGE, "", "", "", "", "", "" + anneeUniv, "" + idNiveau,
                "" + idProfil, "" + labelProfil, sessionManager2);

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps fragments and titles in two lists filled together by addFrag, so index i of each
     * belongs to page i.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    // Check if there is any connectivity
    public boolean isInternetConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null without an active network, hence the null check.
        return (info != null && info.isConnected());
    }

    /*----------------------------------------------------------*/
    public static class DummyFragment extends Fragment implements  DessertAdapter_2.ItemListener {
        int color; String title;
        List<DataModel> listItem;
        private Activity activity;
        private Context context;

        /**
         * Fragments built this way keep color 0 and null title and list.
         */
        public DummyFragment() {
        }

        /**
         * Keeps the activity and context to pass to DessertAdapter_2, and takes colour and title
         * from the header model.
         */
        public DummyFragment(Activity activity, Context context, DataModel dataModel, List<DataModel> listItem) {
            this.activity= activity; this.context= context;

            this.color= dataModel.IMAGE_SRC_ITEM;
            this.title= dataModel.LABEL_ITEM_LEVL_1;

            this.listItem= listItem;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dummy_fragment, container, false);

            FrameLayout frameLayout = view.findViewById(R.id.dummyfrag_bg);
            frameLayout.setBackgroundColor(color);

            RecyclerView recyclerView = view.findViewById(R.id.dummyfrag_scrollableview);
            recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity().getBaseContext()));
            recyclerView.setHasFixedSize(true);
            DessertAdapter_2 adapter = new DessertAdapter_2(activity, context, listItem, this);
            recyclerView.setAdapter(adapter);

            return view;
        }

        @Override
        public void onItemClick(View v, DataModel obj, int position, Context context, Activity activity) {
            if(numTab == 0){
                String idObjet = obj.ID_ITEM_LEVL_1;
                if(idObjet.equals(AppConfig.ETUDIANT_TABLE_ROW_2[0]+"")) {
                    final Intent intent = new Intent(getContext(), PresenceActivity.class);

                    intent.putExtra("anneeUniv", ""+ anneeUniv);

                    // idNiveau
                    intent.putExtra("idNiveau", "" +idNiveau);
                    //labelNiveau
                    intent.putExtra("labelNiveau", "" + labelNiveau);
                    //idProfil
                    intent.putExtra("idProfil", "" + idProfil);
                    //labelProfil
                    intent.putExtra("labelProfil", "" + labelProfil);
                    // idEcole
                    intent.putExtra("idEcole", "" + idEcole);
                    // labelEcole
                    intent.putExtra("labelEcole", "" + labelEcole);
                    // labelQuartier
                    intent.putExtra("labelQuartier", "" + labelQuartier);
                    // typeApprenant
                    intent.putExtra("typeApprenant", "" + typeApprenant);

                    // groupePedag
                    intent.putExtra("groupePedag", ""+ groupePedag);
                    startActivity(intent);
                }
                else {
                    // Column 0 of the presence row is "0" for learners without a stored presence,
                    // so only those rows can be selected, and only by the level's teacher or an
                    // administrator.
                    String myCloudSynchronize = obj.TBL_STRING[0][0];
                    if(myCloudSynchronize.equalsIgnoreCase("0") && (estProf_niveau || sessionManager2.estAdministrateur)) {
                        TextView txt_showDesc= v.findViewById(R.id.txt_desc);
                        try {
                            // toggle the selection of the item
                            if (Boolean.TRUE.equals(myChecked.get(position))) {
                                myChecked.put(position, false);
                                txt_showDesc.setText("");
                                // Deselecting clears the time label, so the row no longer carries
                                // times.
                                arrayList_1.get(position).LABEL_ITEM_LEVL_2= "";
                            }
                            else {
                                // With heureDebut "08:00" and heureFin "10:00" the label is "08:00
                                // => 10:00", the format showAddPresentsDialog splits at " => ".
                                String heureD_F = heureDebut + " => "+ heureFin;

                                txt_showDesc.setText(heureD_F);
                                arrayList_1.get(position).LABEL_ITEM_LEVL_2= heureD_F;
                                myChecked.put(position, true);
                            }
                            // The bottom button is shown exactly when at least one row remains
                            // selected.
                            List<DataModel> checkedItems =  ControleActivity.getCheckedItems(myChecked, arrayList_1);
                            if(checkedItems.size() == 0) {
                                activity.findViewById(R.id.addBottomButton).setVisibility(View.GONE);
                            }
                            else {
                                activity.findViewById(R.id.addBottomButton).setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            // Any failure in the toggle, such as a position missing from
                            // arrayList_1, ends with this generic toast.
                            Toast.makeText(context, "Erreur!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }

        @Override
        public void onCheckBoxClick(View v, DataModel obj, int position, Context context, Activity activity) {
            // Editing is allowed only on the first tab, for the level's teacher or an
            // administrator; the control date is passed so edited times keep the "date HH:mm"
            // form.
            if(numTab == 0 && (estProf_niveau || sessionManager2.estAdministrateur)){
                try {
                    showEditPresence(context, activity, obj, "" + dateControle);
                } catch (Exception e) {
                    Toast.makeText(context, "Erreur", Toast.LENGTH_LONG).show();
                }
            }
        }
        @Override
        public void onCheckBoxClick_1(View v, DataModel obj, int position, Context context, Activity activity) {

        }
    }
}
