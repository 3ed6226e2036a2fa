/*
 * Contract a screen offers its sub-presenters: view lookup by id, another SubPresenter by class,
 * context, handler, header, fragment manager and lifecycle.
 */
package common.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.View;

public interface PresenterView extends android.arch.lifecycle.LifecycleOwner {
    <T extends View> T $(int id);

    <S extends SubPresenter> S getPresenter(Class<S> clazz);

    Context getContext();

    Handler getHandler();

    HeaderViewHolder getHeader();

    FragmentManager getSupportFragmentManager();
}
