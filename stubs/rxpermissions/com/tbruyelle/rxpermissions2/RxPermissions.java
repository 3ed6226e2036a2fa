package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * Stand-in for rxpermissions2's RxPermissions, with the short member names the code uses (the
 * library is not served here). c(permissions) gives one Permission per permission (requestEach);
 * d(permissions) gives one Permission for all of them together, granted only if all are
 * (requestEachCombined: every caller of d goes on once, on that one answer). Granted permissions
 * answer at once; the others are asked of the system through a headless fragment and answer when
 * the system does.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";

    private final Context context;
    private final FragmentManager fragmentManager;

    public RxPermissions(FragmentActivity activity) {
        context = activity;
        fragmentManager = activity.getSupportFragmentManager();
    }

    public RxPermissions(Fragment fragment) {
        context = fragment.getContext();
        fragmentManager = fragment.getChildFragmentManager();
    }

    public Observable<Permission> c(String... permissions) {
        return Observable.defer(() -> request(permissions));
    }

    public Observable<Permission> d(String... permissions) {
        if (permissions.length == 0) {
            return Observable.empty();
        }
        return c(permissions).buffer(permissions.length).map(RxPermissions::combine);
    }

    private static Permission combine(List<Permission> list) {
        StringBuilder names = new StringBuilder();
        boolean granted = true;
        boolean rationale = false;
        for (Permission p : list) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(p.a);
            granted &= p.b;
            rationale |= p.c_4;
        }
        return new Permission(names.toString(), granted, rationale);
    }

    private Observable<Permission> request(String[] permissions) {
        RxPermissionsFragment fragment = getFragment();
        List<Observable<Permission>> results = new ArrayList<>();
        List<String> toAsk = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                results.add(Observable.just(new Permission(permission, true, false)));
            } else {
                if (!fragment.isWaiting(permission)) {
                    toAsk.add(permission);
                }
                results.add(fragment.subjectFor(permission));
            }
        }
        if (!toAsk.isEmpty()) {
            fragment.requestPermissions(toAsk.toArray(new String[0]), RxPermissionsFragment.REQUEST_CODE);
        }
        return Observable.concat(results);
    }

    private RxPermissionsFragment getFragment() {
        RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }
}
