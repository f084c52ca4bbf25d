/*
 * Sets an ImageView's drawable to the background chosen in preferences, keeping one decoded bitmap
 * in a static field so repeated calls with the same choice skip decoding. setBackground compares
 * the preference with the cached index, drops the bitmap when they differ, and passes the matching
 * drawable resource to getBackgroundBitmap. getBackgroundBitmap decodes only when that cache is
 * empty.
 */
package co.prilevia.secco.babycalm.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import co.prilevia.secco.babycalm.R;

public class BackgroundUtils {
    private static final String TAG = "BabyCalm";
    private static final String CLASS_NAME = "BackgroundUtils ";

    /**
     * Index the cached bitmap belongs to; -1 matches none of the cases the switch lists, so it
     * forces the next setBackground to drop the cache.
     */
    private static int backgroundInt = -1;
    private static BitmapDrawable backgroundBitmap;

    private static void getBackgroundBitmap(Context context, ImageView backgroundImage, int id) {
        Log.d(TAG, CLASS_NAME + "getBackgroundBitmap");
        try {
            if (backgroundBitmap == null) {
                Log.d(TAG, CLASS_NAME + "getBackgroundBitmap CREATE NEW");
                backgroundBitmap = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), id));
            } else {
                Log.d(TAG, CLASS_NAME + "getBackgroundBitmap GET EXISTING");
            }
            backgroundImage.setImageDrawable(backgroundBitmap);
        } catch (Throwable t) {
            Log.e(TAG, CLASS_NAME + "getBackgroundBitmap " + t.getMessage());
            // Any failure during decoding or assignment, including an OutOfMemoryError, is caught
            // here; resetting the index makes the next setBackground clear the cache and decode
            // again.
            backgroundInt = -1;
        }
    }

    public static void setBackground(Context context, ImageView backgroundImage) {
        if (PreferencesInterface.getBackgroundImage(context) != backgroundInt) {
            Log.d(TAG, CLASS_NAME + "setBackground NOT EQUAL");
            // Example: the cached index is 1 and the preference is now 2, so the clouds bitmap is
            // discarded and case 2 decodes the waves image afresh.
            backgroundBitmap = null;
        }

        backgroundInt = PreferencesInterface.getBackgroundImage(context);

        Log.v(TAG, CLASS_NAME + "setBackground backgroundInt " + backgroundInt);

        if (backgroundImage != null) {
            switch (backgroundInt) {
                case 1:
                    getBackgroundBitmap(context, backgroundImage, R.drawable.clouds_big);
                    break;
                case 2:
                    getBackgroundBitmap(context, backgroundImage, R.drawable.waves_big);
                    break;
                case 3:
                    getBackgroundBitmap(context, backgroundImage, R.drawable.sand_big);
                    break;
                case 4:
                    getBackgroundBitmap(context, backgroundImage, R.drawable.sunflowers_big);
                    break;
                case 5:
                    getBackgroundBitmap(context, backgroundImage, R.drawable.vineyards_big);
                    break;
                case 6:
                    getBackgroundBitmap(context, backgroundImage, R.drawable.leaves_big);
                    break;
                case 7:
                    getBackgroundBitmap(context, backgroundImage, R.drawable.stones_big);
                    break;
                case 8:
                    getBackgroundBitmap(context, backgroundImage, R.drawable.mandala_big);
                    break;
                case 0:
                // Zero and any value outside 1 to 8 show the night image, while backgroundInt
                // keeps the raw preference value as the cache key.
                default:
                    getBackgroundBitmap(context, backgroundImage, R.drawable.night_big);
            }
        }
    }

}
