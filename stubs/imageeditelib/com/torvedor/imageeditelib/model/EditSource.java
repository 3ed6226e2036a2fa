package com.torvedor.imageeditelib.model;

import android.net.Uri;

/**
 * Stand-in for the image editor kit's edit source (the kit is not to be had here): the picture
 * to edit and the file the edited picture is saved to.
 */
public class EditSource {
    private final Uri srcUri;
    private final String dstPath;

    public EditSource(Uri srcUri, String dstPath) {
        this.srcUri = srcUri;
        this.dstPath = dstPath;
    }

    public Uri getSrcUri() {
        return srcUri;
    }

    public String getDstPath() {
        return dstPath;
    }
}
