package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for SVGAPlayer's parser (SVGAPlayer is not served here). Android's own classes cannot
 * decode and play an SVGA movie and the SVGA renderer is not rebuilt, so every parse reports
 * onError to its callback, on the main thread; nothing is downloaded. a(url, completion) and
 * a(stream, cacheKey, completion, closeStream) are the short names the code uses.
 */
public class SVGAParser {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
    }

    public void a(URL url, ParseCompletion completion) {
        fail(completion);
    }

    public void a(InputStream inputStream, String cacheKey, ParseCompletion completion, boolean closeInputStream) {
        if (closeInputStream) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
                // Nothing more to release.
            }
        }
        fail(completion);
    }

    private void fail(ParseCompletion completion) {
        if (completion != null) {
            mainHandler.post(completion::onError);
        }
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }
}
