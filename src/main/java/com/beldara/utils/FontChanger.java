package com.beldara.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * This class used to change the fonts on fly.
 * NOTE: Use this wisely.
 */
public class FontChanger {

    /**
     *
     * @param context Context of the app.
     * @param staticTypefaceFieldName The name of the static Typeface field to replace.
     * @param fontAssetName The name of the font's asset.
     */
    public static void overrideDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName)
    {
        // createFromAsset throws if the asset cannot be loaded, and that happens before any
        // Typeface field is touched.
        final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        replaceFont(staticTypefaceFieldName, regular);
    }

    /**
     * Helpful method for replacing new font on fly.
     * NOTE: Use it wisely.
     */
    private static void replaceFont(String staticTypefaceFieldName, final Typeface newTypeface)
    {
        try
        {
            // Only fields declared on Typeface itself are found. An unknown name just prints a
            // stack trace and leaves the fonts as they were. Otherwise the static field changes
            // for the whole process.
            final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);
        } catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }
}
