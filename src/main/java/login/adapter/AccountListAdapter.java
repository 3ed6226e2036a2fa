/*
 * Backs the account-switch list. It shows one row per stored account and adds a trailing "new
 * account" row unless the data list holds exactly five accounts. getCount, getItemViewType and
 * getView agree on that layout: view type 0 is an account row and type 1 is the trailing row.
 * Account rows show the phone number or the user id, a badge for the third-party account types, a
 * rounded avatar, the emoji-parsed name, and a mark on the row that equals the current account.
 */
package login.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.model.AccountInfo;
import common.ui.BaseListAdapter;

import java.util.List;

import login.LoginUI;

public class AccountListAdapter extends BaseListAdapter {
    /**
     * Compared with equals against each row to decide which row gets the selected mark.
     */
    private AccountInfo currentAccount;
    private ImageOptions avatarOptions;

    /**
     * Casts the base adapter's item to AccountInfo; binding then depends on the view type at that
     * position.
     */
    @Override
    public View getView(Object dataItem, int position, View convertView, ViewGroup parent) {
        return getAccountView((AccountInfo) dataItem, position, convertView, parent);
    }

    public AccountListAdapter(Context context, List<AccountInfo> dataList, AccountInfo currentAccount) {
        super(context, dataList);
        this.currentAccount = currentAccount;
        // Avatars are cropped to a full round shape and show the same fallback drawable while
        // loading and on failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getCount() == 5) {
            return super.getView(position, convertView, parent);
        }
        // The last position is the new-account row and is bound without a data item.
        if (position == getCount() - 1) {
            return getAccountView(null, position, convertView, parent);
        } else {
            return super.getView(position, convertView, parent);
        }
    }

    public View getAccountView(AccountInfo dataItem, int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            return bindAccountView(dataItem, convertView, parent);
        } else if (getItemViewType(position) == 1) {
            return getNewAccountView(convertView, parent);
        } else {
            // Only view types 0 and 1 exist, so any other value is rejected.
            throw new IllegalArgumentException();
        }
    }

    private View getNewAccountView(View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = getLayoutInflater().inflate(R.layout.item_account_new, parent, false);
            NewAccountViewHolder holder = new NewAccountViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
        }
        // The click listener is set again on every bind, including recycled views. A tap opens the
        // login screen in switch mode.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUI.startWithSwitch(v.getContext(), true, false);
            }
        });
        return view;
    }

    private View bindAccountView(AccountInfo dataItem, View convertView, ViewGroup parent) {
        View view;
        AccountViewHolder holder;
        if (convertView == null) {
            view = getLayoutInflater().inflate(R.layout.item_account_list, parent, false);
            holder = new AccountViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AccountViewHolder) view.getTag();
        }

        // Type 4 rows show the account string itself; all other types show "ID:" followed by the
        // user id.
        if (dataItem.getAccountType() == 4) {
            holder.idView.setText(dataItem.getAccount());
        } else {
            holder.idView.setText("ID:" + dataItem.getUserId());
        }

        // The badge sits to the right of the name. It is cleared for other types because a
        // recycled view would otherwise keep the previous row's badge.
        if (dataItem.getAccountType() == 2) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.account_ic_badge_qq, 0);
        } else if (dataItem.getAccountType() == 7) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.account_ic_badge_huawei, 0);
        } else if (dataItem.getAccountType() == 3) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.account_ic_badge_weibo, 0);
        } else if (dataItem.getAccountType() == 1) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.account_ic_badge_wechat, 0);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        OrnamentAvatarLoader.loadAvatarWithOptions(dataItem.getUserId(), holder.avatarView, avatarOptions);
        holder.nameView.setText(ParseIOSEmoji.getContainFaceString(getContext(), dataItem.getUserName(), ParseIOSEmoji.EmojiType.SMALL));

        // The visibility is set in both branches for the same reason: recycled views keep their
        // old state.
        if (dataItem.equals(currentAccount)) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public int getCount() {
        // with five accounts the list is full and has no trailing "new account" row
        if (super.getCount() == 5) {
            return 5;
        } else {
            // For example, 3 accounts give a count of 4, with the new-account row at position 3.
            return super.getCount() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A full list of five accounts has no new-account row, so every position is type 0.
        if (super.getCount() == 5) {
            return 0;
        }
        if (position == getCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list recycle account rows and new-account rows separately, which is
        // why bindAccountView can cast any recycled tag to AccountViewHolder.
        return 2;
    }

    static class NewAccountViewHolder {
        public NewAccountViewHolder(View view) {
        }
    }

    static class AccountViewHolder {
        RecyclingImageView avatarView;
        TextView nameView;
        TextView idView;
        View selectedMark;

        public AccountViewHolder(View view) {
            avatarView = (RecyclingImageView) view.findViewById(R.id.account_avatar);
            nameView = (TextView) view.findViewById(R.id.account_name);
            idView = (TextView) view.findViewById(R.id.account_id);
            selectedMark = view.findViewById(R.id.account_selected);
        }
    }
}
