// Stand-in for the maker's utility kit (cn.velmeria.lmkit): the newer-looking alert dialog; here the same
// platform AlertDialog as AlertDialogEx, built the same way.
package cn.velmeria.lmkit.widget;

import android.content.Context;

public class AlertDialogNew extends AlertDialogEx {

    protected AlertDialogNew(Context context) {
        super(context);
    }

    public static class Builder extends AlertDialogEx.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
