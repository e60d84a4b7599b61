/*
 * Builds a scrollable read-only table from the local presence records. The constructor adds a bold
 * header row, runs a grouped query through SQLiteHandler.lister and turns each result row into a
 * table row with ligne. lister answers with a flat map: row i's column c sits under "c_i" and the
 * row count under "nbrData". COLONNES must therefore match the query's aliases.
 */
package com.telratro.gssainteviviane.table_1;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telratro.gssainteviviane.databasehelper.SQLiteHandler;

import java.util.HashMap;

/**
 * The presence controls done, newest first: one row per date, time slot and control type, with the
 * first arrival, the last departure and the number present.
 */
public class CustomTable extends ScrollView {
    /**
     * Each key is looked up as this name, "_" and the row index, so a name that differs from the
     * query's alias yields a null cell.
     */
    private static final String[] COLONNES = {"dateControle", "arrivee", "depart", "typeControle", "presents"};

    public CustomTable(Context context) {
        super(context);
        TableLayout table = new TableLayout(context);
        table.setStretchAllColumns(true);
        addView(table);
        table.addView(ligne(context, new String[]{"Date", "Arrivée", "Départ", "Type", "Présents"}, true));
        // Grouping by date, time slot and control type gives one row per control. MIN and MAX take
        // the earliest arrival and the latest departure, and COUNT(*) counts the presence records
        // in the group. Newest date comes first.
        HashMap<String, String> controles = SQLiteHandler.lister(context, "SELECT dateControle, "
                + "MIN(heureArrivee) AS arrivee, MAX(heureDepart) AS depart, typeControle, COUNT(*) AS presents "
                + "FROM t_controle_presence", "GROUP BY dateControle, idTrancheHoraire, typeControle "
                + "ORDER BY dateControle DESC, arrivee DESC");
        // A count of 0 leaves only the header row.
        int nbrData = Integer.parseInt(controles.get("nbrData"));
        for (int i = 0; i < nbrData; i++) {
            String[] valeurs = new String[COLONNES.length];
            for (int j = 0; j < COLONNES.length; j++) valeurs[j] = controles.get(COLONNES[j] + "_" + i);
            table.addView(ligne(context, valeurs, false));
        }
    }

    private static TableRow ligne(Context context, String[] valeurs, boolean entete) {
        TableRow row = new TableRow(context);
        for (String valeur : valeurs) {
            TextView cell = new TextView(context);
            cell.setText(valeur);
            // Padding is 8 pixels on each side of every cell.
            cell.setPadding(8, 8, 8, 8);
            if (entete) cell.setTypeface(Typeface.DEFAULT_BOLD);
            row.addView(cell);
        }
        return row;
    }
}
