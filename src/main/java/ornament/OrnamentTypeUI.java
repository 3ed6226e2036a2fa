/*
 * Hosts a single OrnamentTypeFragment. onCreate sets the layout, and onInitData reads the "type"
 * extra, defaulting to 0, and places a fragment for that category in the ornament_frame container.
 */
package ornament;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.torvedor.music.R;

import common.ui.BaseActivity;

public class OrnamentTypeUI extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ornamenttype_ui);
	}

    @Override
    protected void onInitView() {
        super.onInitView();
    }

    /**
     * Returns false for every message; the fragment handles the ornament messages itself.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        showFragment(getIntent().getIntExtra("type", 0));
    }

    /**
     * Each call replaces whatever fragment the container holds with a new one for the given
     * category; the bundle key must match the fragment's BUNDLE_KEY_TYPE.
     */
    public void  showFragment(int type){
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        OrnamentTypeFragment fragment = new OrnamentTypeFragment();
        fragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.ornament_frame,fragment).commit();
    }

}
