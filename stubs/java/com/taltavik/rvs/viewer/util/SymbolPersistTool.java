/*
 * Stand-in for the RVS SDK's SymbolPersistTool: keeps the service's environment symbol (sent by
 * login message 3) in SharedPreferences, so that later logins send it again.
 */
package com.taltavik.rvs.viewer.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SymbolPersistTool
{

    private final static String PREFS_NAME = "rvs_symbol";

    private final static String KEY_AVS_SYMBOL = "avs_symbol";

    private static SharedPreferences prefs;

    private SymbolPersistTool()
    {
    }

    public static synchronized void init(Context context)
    {
        Context app = context.getApplicationContext();
        prefs = (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Does nothing before init.
     */
    public static synchronized void saveAvsSymbol(String symbol)
    {
        if (prefs != null)
        {
            prefs.edit().putString(KEY_AVS_SYMBOL, symbol).commit();
        }
    }

    /**
     * "" when nothing was saved (or before init).
     */
    public static synchronized String getAvsSymbol()
    {
        return prefs != null ? prefs.getString(KEY_AVS_SYMBOL, "") : "";
    }
}
