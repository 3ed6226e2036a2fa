/*
 * Shows a full-screen help dialog that lists the reward config entries in a ListView through
 * RewardConfigTableAdapter, along with the current sign-in day count. Outside touches do not
 * cancel it; a tap on the container view dismisses it.
 */
package cn.velmeria.signin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import cn.velmeria.signin.adapter.RewardConfigTableAdapter;
import cn.velmeria.signin.manager.SignInManager;

import com.torvedor.music.R;

import common.widget.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class SignInHelpDialog extends BaseDialog {

	public SignInHelpDialog(Context context) {
		super(context, R.style.NoDimDialogStyle);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_sign_in_help);
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(attributes);
		
		ListView configTable = (ListView) findViewById(R.id.list);
		// Copies the table's values in index order; if the table is null, the adapter gets an
		// empty list.
		List configs = new ArrayList<>();
		if (SignInManager.getSignInRewardConfigTable() != null) {
			for (int i = 0; i < SignInManager.getSignInRewardConfigTable().size(); i++) {
				configs.add(SignInManager.getSignInRewardConfigTable().valueAt(i));
			}
		}
		configTable.setAdapter(new RewardConfigTableAdapter(getContext(), configs, SignInManager.getSignInDays()));
		
		// Tapping the container is the way out by touch, since cancel on outside touch is turned
		// off above.
		findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}
}
