package com.telratro.gssainteviviane.auther;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.telratro.gssainteviviane.databasehelper.SQLiteHandler;

/**
 * Saves rows in the offline database; the columns of a row are named by the labels array.
 */
public class SavItemsController {

    /** A row from the server: updates the local row with the same values in the six columns, else inserts it. */
    public static void importeItem_3(Context context, String dbName, int dbVersion, String[] labels, String[] values,
                                     String tblName, String typeCheck, int index1, int index2, int index3,
                                     int index4, int index5, int index6) {
        SQLiteHandler handler = new SQLiteHandler(context);
        SQLiteDatabase db = handler.getWritableDatabase();
        int[] indexes = {index1, index2, index3, index4, index5, index6};
        ContentValues contentValues = valeurs(labels, values, 0);
        if (db.update(tblName, contentValues, condition(labels, indexes), arguments(values, indexes)) == 0) {
            db.insert(tblName, null, contentValues);
        }
        handler.close();
    }

    /**
     * Inserts (unless a row has the same values in the five columns), updates or deletes (by the column
     * at idIndex) the row, says the result and, when reload is true, opens the screen again.
     */
    public static void savItems_3(Context context, Activity activity, String dbName, int dbVersion, String tblName,
                                  String[] labels, String[] values, String typeCheck, int idIndex, int index1,
                                  int index2, int index3, int index4, int index5, String action, boolean reload) {
        SQLiteHandler handler = new SQLiteHandler(context);
        SQLiteDatabase db = handler.getWritableDatabase();
        int[] indexes = {index1, index2, index3, index4, index5};
        String byId = labels[idIndex] + "=?";
        String[] id = {values[idIndex]};
        String msg;
        if (action.equals("insert")) {
            if (DatabaseUtils.queryNumEntries(db, tblName, condition(labels, indexes), arguments(values, indexes)) > 0) {
                msg = "Cet élément existe déjà";
            } else {
                db.insert(tblName, null, valeurs(labels, values, idIndex));
                msg = "Enregistrement effectué";
            }
        } else if (action.equals("update")) {
            db.update(tblName, valeurs(labels, values, idIndex), byId, id);
            msg = "Modification effectuée";
        } else {
            db.delete(tblName, byId, id);
            msg = "Suppression effectuée";
        }
        handler.close();
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        if (reload) recharger(activity);
    }

    /** Deletes the rows whose column at index holds the value at index. */
    public static void deleteData(Context context, Activity activity, String dbName, int dbVersion, String tblName,
                                  String[] labels, String[] values, int index, boolean reload) {
        SQLiteHandler handler = new SQLiteHandler(context);
        handler.getWritableDatabase().delete(tblName, labels[index] + "=?", new String[]{values[index]});
        handler.close();
        if (reload) recharger(activity);
    }

    // Starts the screen's own intent again once, however many rows were saved.
    private static void recharger(Activity activity) {
        if (!activity.isFinishing()) {
            activity.startActivity(activity.getIntent());
            activity.finish();
        }
    }

    private static ContentValues valeurs(String[] labels, String[] values, int idIndex) {
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < labels.length; i++) {
            if (i != idIndex) contentValues.put(labels[i], values[i]);
        }
        return contentValues;
    }

    private static String condition(String[] labels, int[] indexes) {
        StringBuilder where = new StringBuilder();
        for (int index : indexes) where.append(where.length() > 0 ? " AND " : "").append(labels[index]).append("=?");
        return where.toString();
    }

    private static String[] arguments(String[] values, int[] indexes) {
        String[] args = new String[indexes.length];
        for (int i = 0; i < indexes.length; i++) args[i] = values[indexes[i]];
        return args;
    }
}
