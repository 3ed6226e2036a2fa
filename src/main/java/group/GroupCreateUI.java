/*
 * Collects a new group's name, introduction and category, then creates the group in two steps: the
 * first submit uploads the avatar and, on success, calls the submit handler again, which then
 * sends the create request. Submit stays disabled until message 40130035 sets infoLoaded and all
 * three inputs hold a value, and updateSubmitState is rerun whenever one of them changes. A
 * successful 40130023 reply opens the new group's chat. finish is overridden to ask for
 * confirmation once anything has been entered or loaded.
 */
package group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import api.cpp.request.GroupRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.config.model.GroupCategory;
import common.cache.UserCardLoader;
import common.location.LocationHelper;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import group.adapter.GroupSelectAdapter;
import group.avatar.AvatarPicker;
import group.avatar.GroupAvatarLoader;
import group.chat.GroupCategoryUtils;

public class GroupCreateUI extends BaseActivity implements AdapterView.OnItemClickListener {
	private EditText nameEdit;
	private EditText introEdit;
	private TextView nameLimitText;
	private TextView introLimitText;
	private RecyclingImageView avatarView;
	private GridView categoryGrid;
	private GroupSelectAdapter categoryAdapter;

	private ImageOptions avatarOptions;
	/**
	 * Set only after a successful upload, so a failed upload makes the next submit try the upload
	 * again.
	 */
	private boolean avatarUploaded;
	/**
	 * Set by message 40130035; until then submit stays disabled.
	 */
	private boolean infoLoaded;
	private GroupCategory selectedCategory;

	private int[] messageIds = new int[] { 40130035, 40120035, 40130023 };

	public static void start(Context context) {
		context.startActivity(new Intent(context, GroupCreateUI.class));
	}

	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 40130035:
			// Marks the info as ready, rechecks submit and loads the current user's avatar into
			// the preview.
			infoLoaded = true;
			updateSubmitState();
			loadAvatar();
			break;

		case 40130023:
			dismissWaitingDialog();
			// super.finish closes the screen directly, so success skips the confirmation dialog;
			// arg2 holds the new group id handed to the chat screen. Code 1051006 and other
			// failures keep the form open with its input.
			if (msg.arg1 == 0) {
				showToast(R.string.group_create_succeed);
				GroupChatUI.start(this, msg.arg2);
				super.finish();
			} else if (msg.arg1 == 1051006) {

				showToast(R.string.group_create_already_exist);
			} else {
				showToast(R.string.group_create_failed);
			}
			break;
		}

		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_group_create);
		registerMessages(messageIds);
	}

	@Override
	protected void onPreInitView() {
		ImageOptions.Builder builder = new ImageOptions.Builder();
		// Rounded 2dp corners, with the upload placeholder shown both while loading and on
		// failure.
		builder.isRounded(true);
		builder.RoundedType(ImageOptions.RoundedType.Corner);
		builder.RoundedRadius(ViewHelper.dp2px(this, 2.0F));
		builder.showImageOnLoading(R.drawable.group_create_upload_avatar);
		builder.showImageOnFail(R.drawable.group_create_upload_avatar);
		avatarOptions = builder.build();
	}

	@Override
	protected void onInitView() {
		initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
		getHeader().getTitleView().setText(R.string.group_create);
		getHeader().getRightTextButton().setText(R.string.common_submit);
		// Disabled from the start; only updateSubmitState enables it.
		getHeader().getRightTextButton().setEnabled(false);

		avatarView = (RecyclingImageView) $(R.id.group_create_upload_avatar);
		categoryGrid = (GridView) $(R.id.group_create_category);
		nameLimitText = (TextView) $(R.id.group_create_name_limit);
		introLimitText = (TextView) $(R.id.group_create_introduce_limit);
		nameEdit = (EditText) $(R.id.group_create_name);
		introEdit = (EditText) $(R.id.group_create_introduce);

		nameEdit.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// A leading space is removed at once, together with any trailing ones, and setText
				// fires this watcher again, so the counter and submit state are updated on that
				// second pass. For example, " ab " becomes "ab" and then shows "2/10". Trailing
				// spaces alone are kept while typing and are not counted.
				int nameLen = nameEdit.getText().toString().trim().length();
				if (nameEdit.getText().length() > 0 && nameEdit.getText().charAt(0) <= ' ') {
					nameEdit.setText(nameEdit.getText().toString().trim());
					nameEdit.setSelection(nameLen);
				} else {
					nameLimitText.setText(nameLen + "/" + 10);
					updateSubmitState();
				}

			}
		});

		introEdit.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Same trimming as the name field, with the counter measured against 50, so "hi"
				// shows "2/50".
				int introLen = introEdit.getText().toString().trim().length();
				if (introEdit.getText().length() > 0 && introEdit.getText().charAt(0) <= ' ') {
					introEdit.setText(introEdit.getText().toString().trim());
					introEdit.setSelection(introLen);
				} else {
					introLimitText.setText(introLen + "/" + 50);
					updateSubmitState();
				}
			}
		});

		categoryAdapter = new GroupSelectAdapter(this, GroupCategoryUtils.getCategories());
		categoryGrid.setAdapter(categoryAdapter);
		categoryGrid.setOnItemClickListener(this);

		avatarView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				pickAvatar();
			}
		});
	}

	@Override
	protected void onInitData() {
		avatarUploaded = false;
		infoLoaded = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedCategory = (GroupCategory) categoryAdapter.getItem(position);
		// The adapter is given the selection and redrawn, then submit is rechecked, since a
		// category is one of its conditions.
		categoryAdapter.setSelected(selectedCategory);
		categoryAdapter.notifyDataSetChanged();
		updateSubmitState();
	}

	@Override
	public void onHeaderRightButtonClick(View view) {
		// With avatarUploaded false this starts the upload, whose callback calls back here with a
		// null view to reach the create branch.
		if (!avatarUploaded) {
			uploadAvatarAndCreate();
		} else {
			String name = nameEdit.getText().toString().trim();
			String intro = introEdit.getText().toString().trim();
			String area = MasterManager.getMaster().getLocation();
			// The stored location is sent only when it is non-empty and location use is allowed;
			// otherwise an empty string is sent.
			area = (TextUtils.isEmpty(area) || !LocationHelper.canUseLocation()) ? "" : area;
			// selectedCategory is non-null here because submit can only be enabled once a category
			// is picked.
			GroupRequest.createGroup(name, intro, area, UserCardLoader.getCurrentUserCard().getGenderType(), Integer.valueOf(selectedCategory.getId()).intValue(), 1);
			showWaitingDialog(R.string.group_creating);
		}
	}

	@Override
	public void finish() {
		// Any loaded info, non-blank text or picked category shows the dialog;
		// GroupCreateUI.super.finish in the OK handler bypasses this override, and Cancel keeps
		// the screen.
		if (infoLoaded || !TextUtils.isEmpty(nameEdit.getText().toString().trim()) || !TextUtils.isEmpty(introEdit.getText().toString().trim()) || selectedCategory != null) {
			AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
			builder.setMessage(R.string.group_abort_create);
			builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					GroupCreateUI.super.finish();
				}
			});
			builder.setNegativeButton(R.string.common_cancel, null);
			builder.create().show();
		} else {
			super.finish();
		}
	}

	private void updateSubmitState() {
		// Text is trimmed first, so a field holding only spaces counts as empty and keeps submit
		// disabled.
		if (!infoLoaded || nameEdit.getText().toString().trim().length() == 0 || introEdit.getText().toString().trim().length() == 0 || selectedCategory == null) {
			getHeader().getRightTextButton().setEnabled(false);
		} else {
			getHeader().getRightTextButton().setEnabled(true);
		}
	}

	private void pickAvatar() {
		// When showNetworkUnavailableIfNeed returns true, the gallery is not opened.
		if (showNetworkUnavailableIfNeed()) {
			return;
		}

		AvatarPicker.openGallery(this);
	}

	private void uploadAvatarAndCreate() {
		showWaitingDialog(R.string.group_uploading_avatar);
		// The trimmed name goes with the upload, and the wait dialog is closed before either
		// outcome is handled.
		AvatarPicker.uploadAvatar(nameEdit.getText().toString().trim(), new AvatarPicker.UploadCallback() {
			@Override
			public void onResult(boolean success) {
				dismissWaitingDialog();
				if (success) {
					avatarUploaded = true;
					onHeaderRightButtonClick(null);
				} else {
					showToast(R.string.chat_room_modify_failed);
					avatarUploaded = false;
				}
			}
		});

	}

	private void loadAvatar() {
		GroupAvatarLoader.loadAvatar(MasterManager.getMasterId(), avatarView, avatarOptions);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picked images come back through here and are handed to AvatarPicker.
		AvatarPicker.onActivityResult(this, requestCode, resultCode, data);
	}
}
