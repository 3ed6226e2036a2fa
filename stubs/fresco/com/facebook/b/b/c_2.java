package com.facebook.b.b;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for Fresco's disk cache settings, under the short name the code uses (fresco is not
 * served here): a(context) starts a builder, whose a(dir) sets the folder and a() builds.
 */
public class c_2 {
    private final File directory;

    private c_2(File directory) {
        this.directory = directory;
    }

    public File getBaseDirectory() {
        return directory;
    }

    public static Builder a(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private File directory;

        Builder(Context context) {
            directory = new File(context.getCacheDir(), "image_cache");
        }

        public Builder a(String directoryPath) {
            directory = new File(directoryPath);
            return this;
        }

        public Builder a(File directory) {
            this.directory = directory;
            return this;
        }

        public c_2 a() {
            return new c_2(directory);
        }
    }
}
