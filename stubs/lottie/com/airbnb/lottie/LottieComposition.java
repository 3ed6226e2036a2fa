package com.airbnb.lottie;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for Lottie's LottieComposition (lottie is not served here): a parsed Lottie animation
 * file. Factory.a(stream, close) reads and parses the JSON; a stream that is not a JSON object
 * gives an exception. Lottie's renderer is not rebuilt, so a composition is kept, not drawn.
 */
public class LottieComposition {
    private final JSONObject json;

    private LottieComposition(JSONObject json) {
        this.json = json;
    }

    public int getWidth() {
        return json.optInt("w");
    }

    public int getHeight() {
        return json.optInt("h");
    }

    public static class Factory {
        private Factory() {
        }

        public static LottieComposition a(InputStream stream, boolean close) throws IOException, JSONException {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = stream.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new LottieComposition(new JSONObject(out.toString("UTF-8")));
            } finally {
                if (close) {
                    stream.close();
                }
            }
        }
    }
}
