package com.telratro.gssainteviviane.auther;

public class Constantes {
    // The values that mean "not yet on the server".
    public static final String[] INVALID_VALUES = {"", "0", "null"};
    // The title of the notifications switch.
    public static final String KEY_BADGE = "Notifications";
}
