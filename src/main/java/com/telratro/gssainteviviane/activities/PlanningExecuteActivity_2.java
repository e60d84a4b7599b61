/*
 * Shows a CustomTable built in code as this activity's whole screen, with no XML layout inflated;
 * the table gets this activity as its context.
 */
package com.telratro.gssainteviviane.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telratro.gssainteviviane.table_1.CustomTable;

public class PlanningExecuteActivity_2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomTable customTable = new CustomTable(PlanningExecuteActivity_2.this);
        setContentView(customTable);

    }

}
