package com.bratevio.BlueactioSmartKey.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Puts a font from the assets in place of one of the platform's default typefaces.
 */
public class TypefaceUtil {
    private static final String TAG = "TypefaceUtil";

    /**
     * @param defaultFontName the name of the Typeface field to replace, such as "SERIF"
     * @param assetPath the font file under assets/
     */
    public static void overrideFont(Context context, String defaultFontName, String assetPath) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), assetPath);
            Field field = Typeface.class.getDeclaredField(defaultFontName);
            field.setAccessible(true);
            field.set(null, font);
        } catch (Exception e) {
            Log.w(TAG, "Font " + assetPath + " not set as " + defaultFontName + ": " + e);
        }
    }
}
