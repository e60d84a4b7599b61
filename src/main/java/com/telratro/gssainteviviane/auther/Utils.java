package com.telratro.gssainteviviane.auther;

import java.util.Calendar;

public class Utils {
    /** The year in which the current school year began: it begins in September. */
    public static int FTN_ANNEE_UNIV_DEFAULT() {
        Calendar calendar = Calendar.getInstance();
        int annee = calendar.get(Calendar.YEAR);
        return calendar.get(Calendar.MONTH) >= Calendar.SEPTEMBER ? annee : annee - 1;
    }
}
