/*
 * A serializable gradient description: fixed start and end integers set once in the constructor,
 * plus a list of RGB swatches attached later through setColors. The colour list stays null until
 * setColors is called.
 */
package profile.data;

import java.io.Serializable;
import java.util.List;

public class ColorGradient implements Serializable {
    private List<Swatch> colors;
    private int start;
    private int end;

    public ColorGradient(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public void setColors(List<Swatch> colors) {
        this.colors = colors;
    }

    public List<Swatch> getColors() {
        return colors;
    }

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

    public static class Swatch implements Serializable {
        private int red;
        private int blue;
        private int green;

        /**
         * Arguments come in red, green, blue order, even though the fields are declared red, blue,
         * green.
         */
        public Swatch(int red, int green, int blue) {
            this.red = red;
            this.blue = blue;
            this.green = green;
        }

        public int getRed() {
            return red;
        }

        public int getBlue() {
            return blue;
        }

        public int getGreen() {
            return green;
        }
    }
}
