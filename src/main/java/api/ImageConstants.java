package api;

/**
 * Kinds of images the CDN serves.
 */
public class ImageConstants {

    public static class ImageType {
        public static final int BACKGROUND = 1;
    }
}
