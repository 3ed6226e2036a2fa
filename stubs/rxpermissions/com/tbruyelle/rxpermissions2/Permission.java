package com.tbruyelle.rxpermissions2;

/**
 * Stand-in for rxpermissions2's Permission, with the short field names the code uses (the
 * library is not served here): a is the permission name, b whether it is granted, c_4 whether
 * the app should show why it asks before asking again.
 */
public class Permission {
    public final String a;
    public final boolean b;
    public final boolean c_4;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        a = name;
        b = granted;
        c_4 = shouldShowRequestPermissionRationale;
    }
}
