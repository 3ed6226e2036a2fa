/*
 * Receives activity results; both QQ share actions implement it to hand results to the QQ SDK.
 */
package share;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
