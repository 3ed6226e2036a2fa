/*
 * Handles activity results, with the same signature as ActivityResultListener.
 */
package share;

import android.content.Intent;

public interface ShareResultHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
