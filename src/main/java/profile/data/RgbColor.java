/*
 * Plain red/green/blue triple plus helpers that read colour resources into it. Each gradient
 * helper returns a two-element array of start colour then end colour. Every helper returns null
 * when the context is null.
 */
package profile.data;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.torvedor.music.R;

public class RgbColor{
    private int red;
    private int green;
    private int blue;

    public RgbColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    /**
     * Returns the start and end colours of the first background gradient as a two-element array.
     */
    public static RgbColor[] firstGradient(Context context){
        if (context == null)
            return null;
        RgbColor youth = colorFromResource(context, R.color.profile_accompany_bg_first_start);
        RgbColor rookie = colorFromResource(context, R.color.profile_accompany_bg_first_end);

        return new RgbColor[]{youth, rookie};
    }

    /**
     * Same as firstGradient, but reads the last background gradient's start and end colours.
     */
    public static RgbColor[] lastGradient(Context context){
        if (context == null)
            return null;
        RgbColor youth = colorFromResource(context, R.color.profile_accompany_bg_last_start);
        RgbColor rookie = colorFromResource(context, R.color.profile_accompany_bg_last_end);

        return new RgbColor[]{youth, rookie};
    }

    public static RgbColor colorFromResource(Context context, int colorId){
        if (context == null)
            return null;
        // The mask drops the alpha byte and keeps the value non-negative. The hex round trip on
        // the next line therefore returns the same number.
        int color = ContextCompat.getColor(context, colorId) & 0xFFFFFF;
        color = Integer.parseInt(Integer.toHexString(color), 16);

        // Example: a resource colour 0x80FF8040 masks to 0xFF8040, giving red 255, green 128 and
        // blue 64.
        int red = (color & 0xFF0000) >> 16;
        int green = (color & 0xFF00) >> 8;
        int blue = color & 0xFF;

        return new RgbColor(red, green, blue);
    }
}
