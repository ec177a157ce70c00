/*
 * Holds the chosen printer's name and address in static fields read by the print code. A private
 * preferences file backs them, so the choice outlasts the process. init copies the saved pair into
 * the fields; until it runs, or when nothing was saved, both stay empty.
 */
package com.quavatro.goldassistant.bluetoothPrint.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chosen Bluetooth printer, kept in SharedPreferences. An empty btAddress means none is chosen.
 */
public class AppInfo {
    private static final String PREFS = "bluetooth_printer";
    public static String btAddress = "";
    public static String btName = "";

    public static void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        btAddress = sp.getString("address", "");
        btName = sp.getString("name", "");
    }

    public static void savePrinter(Context context, String name, String address) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("name", name).putString("address", address).apply();
        // The fields change at once, while apply() writes to storage in the background.
        btName = name;
        btAddress = address;
    }
}
