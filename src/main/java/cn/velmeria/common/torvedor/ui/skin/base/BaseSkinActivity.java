package cn.velmeria.common.torvedor.ui.skin.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that can take an app skin. The app ships one skin, its own resources, so a
 * skinned screen is a plain FragmentActivity.
 */
public abstract class BaseSkinActivity extends FragmentActivity {
}
