package message.image;

import android.util.LruCache;

import common.widget.emoji.type.EmojiItem;

import pl.droidsonroids.gif.GifDrawable;

/** The last decoded emoji GIFs, keyed by the emoji's text form; at most the given number. */
public class GifMemoryCache {

    private final LruCache<String, GifDrawable> cache;

    public GifMemoryCache(int maxCount) {
        cache = new LruCache<>(maxCount);
    }

    public GifDrawable get(String key) {
        return key == null ? null : cache.get(key);
    }

    /** Keeps the drawable for the emoji; null forgets it. */
    public void put(EmojiItem emoji, GifDrawable drawable) {
        if (emoji == null) {
            return;
        }
        if (drawable == null) {
            cache.remove(emoji.toString());
        } else {
            cache.put(emoji.toString(), drawable);
        }
    }
}
