/*
 * Checks that a last-known GPS fix set on Robolectric's shadow location manager reaches both a
 * LocationCallback registered through LocationHelper.startListening and the app's message channel.
 * The test grants location permissions, enables the GPS provider and sets the fix before it starts
 * listening, then waits for the first callback and compares it with the recorded message's
 * payload.
 */
package common.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void theDevicesPositionReachesTheListenersAndTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        // Fine and coarse location are both granted before listening starts, so the helper has
        // access when it first reads the fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager shadow = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // A CopyOnWriteArrayList lets the callback add entries while the test thread polls
        // isEmpty.
        List<LocationInfo> got = new CopyOnWriteArrayList<>();
        // Recording starts before startListening, so a message of this id sent right after the
        // first fix is not missed.
        List<Message> sent = Jobs.record(40000018);
        LocationHelper.startListening(new LocationCallback() {
            @Override
            public void onLocationChanged(LocationInfo info) {
                got.add(info);
            }

            @Override
            public void onStateChanged(int state) {
            }
        });
        Jobs.waitFor("a position", () -> !got.isEmpty());
        assertFalse(got.get(0).isError());
        // The 1e-6 tolerance compares against the 31.23 latitude set on the fix above.
        assertEquals(31.23, got.get(0).getLatitude(), 1e-6);
        // The message's obj must equal the first LocationInfo the callback got, so listeners and
        // app see the same position.
        assertEquals(got.get(0), Jobs.waitForMessage(sent, 40000018).obj);
    }
}
