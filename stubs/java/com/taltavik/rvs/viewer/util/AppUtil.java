/*
 * Stand-in for the RVS SDK's AppUtil: the language the viewer reports to the service, taken
 * from the default Locale.
 */
package com.taltavik.rvs.viewer.util;

import java.util.Locale;

public final class AppUtil
{

    private AppUtil()
    {
    }

    /**
     * The ISO 639 language code of the default locale, with the country for Chinese (e.g. "en",
     * "zh-CN", "zh-TW"), since the simplified and traditional scripts differ.
     */
    public static String getDefaultRvsLanguage()
    {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("zh".equals(language) && locale.getCountry().length() > 0)
        {
            return language + "-" + locale.getCountry();
        }
        return language;
    }
}
