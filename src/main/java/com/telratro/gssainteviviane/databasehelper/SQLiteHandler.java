/*
 * Opens the device's SQLite database, creating one table per entry of TABLES from its column
 * array. It offers storage for the logged-in user plus a generic query that returns rows flattened
 * into a map. Callers go through lister, which opens a helper, runs chercher and closes it.
 * chercher builds its WHERE clause from column/value pairs and keys each result as column_row,
 * with nbrData as the row count. The user methods close the database after each call, so the next
 * call reopens it.
 */
package com.telratro.gssainteviviane.databasehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.telratro.gssainteviviane.auther.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The offline database of the device: one table for each column array of AppConfig, and the
 * logged-in user.
 */
public class SQLiteHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "magoenetmz508.db";
    /**
     * Raising this runs onUpgrade, the only way a changed column array reaches an existing
     * database.
     */
    private static final int DATABASE_VERSION = 9;
    private static final String TABLE_USER = "t_utilisateur";
    private static final String[] USER_TABLE_ROW = {"id", "Nom", "Prenom", "E_Mail"};
    /**
     * Pairs of table name and column array; the cast in onCreate needs the second element to be a
     * String[].
     */
    private static final Object[][] TABLES = {
            {"t_inscrit_etudiant", AppConfig.ETUDIANT_TABLE_ROW_2},
            {"t_professeur_univ", AppConfig.ENSEIGNANT_TABLE_ROW},
            {"t_prof_assistant", AppConfig.ENSEIGNANT_TABLE_ROW},
            {"t_controle_presence", AppConfig.CONTROLE_PRESENCE_TABLE_ROW},
            {"t_niveau_univ", AppConfig.NIVEAU_TABLE_ROW_2},
            {"t_profil_univ", AppConfig.PROFIL_TABLE_ROW},
            {"t_matiere_univ", AppConfig.MATIERE_TABLE_ROW},
            {"t_ecole", AppConfig.ECOLE_TABLE_ROW},
            {"t_telratro_membre", AppConfig.TELRATRO_MEMBER_TABLE_ROW},
            {TABLE_USER, USER_TABLE_ROW}
    };

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Object[] table : TABLES) {
            String[] labels = (String[]) table[1];
            // The first column becomes the autoincrement key and every other column is TEXT, so
            // the filters in chercher compare text.
            String sql = "CREATE TABLE " + table[0] + " (" + labels[0] + " INTEGER PRIMARY KEY AUTOINCREMENT";
            for (int i = 1; i < labels.length; i++) sql += ", " + labels[i] + " TEXT";
            db.execSQL(sql + ")");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All tables, the stored user included, are dropped, so an upgrade loses every offline
        // row.
        for (Object[] table : TABLES) db.execSQL("DROP TABLE IF EXISTS " + table[0]);
        onCreate(db);
    }

    public void addUser(String id, String nom, String prenom, String email) {
        ContentValues values = new ContentValues();
        String[] datas = {id, nom, prenom, email};
        for (int i = 0; i < USER_TABLE_ROW.length; i++) values.put(USER_TABLE_ROW[i], datas[i]);
        getWritableDatabase().insert(TABLE_USER, null, values);
        close();
    }

    public void deleteUsers() {
        getWritableDatabase().delete(TABLE_USER, null, null);
        close();
    }

    /** The logged-in user: id, Nom, Prenom and E_Mail, or nothing when nobody is stored. */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        HashMap<String, String> rows = chercher("SELECT * FROM " + TABLE_USER, "");
        close();
        for (String label : USER_TABLE_ROW) {
            // Only row 0 is read; LoginActivity deletes before adding, so there is a single row.
            if (rows.containsKey(label + "_0")) user.put(label, rows.get(label + "_0"));
        }
        return user;
    }

    /** "table.label AS label, ..." for the columns of the array from the index given. */
    public static String colonnes(String table, String[] labels, int from) {
        ArrayList<String> list = new ArrayList<>();
        // For PROFIL_TABLE_ROW from 1 this gives t_profil_univ.idProfilUniv AS idProfilUniv,
        // t_profil_univ.labelProfil AS labelProfil, t_profil_univ.idEcoleMere AS idEcoleMere.
        for (int i = from; i < labels.length; i++) list.add(table + "." + labels[i] + " AS " + labels[i]);
        return TextUtils.join(", ", list);
    }

    /**
     * Runs the SELECT with "column = ?" for each pair (column, value) of filtres whose value is not
     * empty, then the end given (GROUP BY, ORDER BY). Answers "nbrData" and label_i for row i.
     */
    public static HashMap<String, String> lister(Context context, String select, String end, String... filtres) {
        SQLiteHandler handler = new SQLiteHandler(context);
        HashMap<String, String> items = handler.chercher(select, end, filtres);
        handler.close();
        return items;
    }

    private HashMap<String, String> chercher(String select, String end, String... filtres) {
        // WHERE 1=1 lets each filter be appended as AND column=? without tracking which one comes
        // first.
        StringBuilder sql = new StringBuilder(select).append(" WHERE 1=1");
        ArrayList<String> args = new ArrayList<>();
        // An odd last element has no value and is ignored; an empty or null value drops its pair.
        for (int i = 0; i + 1 < filtres.length; i += 2) {
            if (!TextUtils.isEmpty(filtres[i + 1])) {
                sql.append(" AND ").append(filtres[i]).append("=?");
                args.add(filtres[i + 1]);
            }
        }
        HashMap<String, String> items = new HashMap<>();
        // Values are bound as ? arguments, while column names and end are pasted into the SQL as
        // given.
        Cursor cursor = getReadableDatabase().rawQuery(sql + " " + end, args.toArray(new String[0]));
        int nbrData = 0;
        while (cursor.moveToNext()) {
            for (int k = 0; k < cursor.getColumnCount(); k++) {
                // Keys use the column names the cursor reports, so two selected columns with the
                // same name overwrite each other within a row.
                items.put(cursor.getColumnName(k) + "_" + nbrData, cursor.getString(k));
            }
            nbrData++;
        }
        cursor.close();
        // Set even when no rows match, so nbrData is always present and is 0 when nothing matched.
        items.put("nbrData", "" + nbrData);
        return items;
    }
}
