/*
 * Selects the DataModel items whose list position is marked true in a map of position to checked
 * state, keeping list order.
 */
package com.telratro.gssainteviviane.activities;

import com.telratro.gssainteviviane.model.DataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ControleActivity {

    /** The items whose position is checked. */
    public static List<DataModel> getCheckedItems(HashMap<Integer, Boolean> checked, ArrayList<DataModel> list) {
        List<DataModel> checkedItems = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Boolean.TRUE.equals skips positions missing from the map and null values.
            if (Boolean.TRUE.equals(checked.get(i))) checkedItems.add(list.get(i));
        }
        return checkedItems;
    }
}
