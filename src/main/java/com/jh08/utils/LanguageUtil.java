/*
 * Picks the language code sent with uploads: a fixed app code taken from the LanguageType string
 * resource, or "0" or "1" derived from the device locale.
 */
package com.jh08.utils;

import android.content.Context;

import com.jh08.jht.activity.R;

import java.util.Locale;

public class LanguageUtil {

    /**
     * Codes compared with the LanguageType resource; JIMILIVEPRO "102" is not among the values
     * checked below.
     */
    public static final String COR_VITAL = "100";
	public static final String GENERAL_LIVE = "101" ;
	public static final String JIMILIVEPRO = "102";
	public static final String EASYLIVE = "103";// easylive
	public static final String BATAPP = "104";// bataPP
	public static final String WAITTOAPP = "105";// waittoapp
	public static final String JHTCAMERA = "106";//JHTCAMERA

	/**
	 * 为上传操作获取设置语言类型
     */
	public static String getUploadLanguageType(Context context) {
		String valon = null;
		// The resource is reloaded for each comparison, and the first of the six matching codes is
		// returned unchanged.
		if (context.getResources().getString(R.string.LanguageType)
				.equals(GENERAL_LIVE)) {
			valon = GENERAL_LIVE;
		}else if(context.getResources().getString(R.string.LanguageType)
				.equals(COR_VITAL)){
            valon = COR_VITAL;
        }else if(context.getResources().getString(R.string.LanguageType)
				.equals(EASYLIVE)){
			valon = EASYLIVE;
		}else if(context.getResources().getString(R.string.LanguageType)
				.equals(BATAPP)){
			valon = BATAPP;
		}else if(context.getResources().getString(R.string.LanguageType)
				.equals(WAITTOAPP)){
			valon = WAITTOAPP;
		}else if(context.getResources().getString(R.string.LanguageType)
				.equals(JHTCAMERA)){
			valon = JHTCAMERA;
		}
		else {
			// Any other resource value, "102" included, falls back to the locale-based code.
			valon = getLanguageType(context);
		}
		return valon;
	}
	
	/**
	 * 获取语言类型
	 * @return
	 * 1代表中文
	 * 0代表英文
	 */
	public static String getLanguageType(Context context){
		String language = "";
		Locale locale = context.getResources().getConfiguration().locale; 
		String lan = locale.getLanguage(); 
		
		// Only a language ending in "zh" gives "1"; "en" and every other code, for example "fr",
		// give "0".
		if (lan.endsWith("en")) { // 英文 
			language = "0"; 
		} else if (lan.endsWith("zh")) { // 中文
			language = "1"; 
		}else{
            language = "0"; 
        }
		
		return language;
	}
	//判断语言环境
	public static boolean isEnglishLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Uses endsWith on the language code, so "en" gives true and "zh" gives false.
		return language.endsWith("en");
	}
	
	public static boolean isChineseLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		return language.endsWith("zh");
	}
}
