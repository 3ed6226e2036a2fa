package message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.database.table.InteractionNotifyTable;

import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;

import friend.FriendHomeUI;

import java.util.List;

import message.content.InteractionItem;

public class InteractionNotifyAdapter extends RecyclerView.Adapter<InteractionNotifyAdapter.NotifyViewHolder> {
    private Context context;

    private ImageOptions imageOptions;
    private List<InteractionItem> items;

    public InteractionNotifyAdapter(Context context, List<InteractionItem> items) {
        this.context = context;
        this.items = items;

        initImageOptions();
    }

    @Override
    public NotifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.message_interaction_notify_item, parent, false);
        return new NotifyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotifyViewHolder holder, int position) {
        final InteractionItem item = items.get(position);

        if (item != null) {
            if (item.getType() == 1) {      //喂食
                OrnamentAvatarLoader.loadAvatarWithOptions(item.getUserId(), holder.avatarView, imageOptions);
                holder.userNameText.setText(item.getUserName());
                holder.somethingText.setText(context.getString(R.string.message_interaction_feed_your_pet));
            } else {    //点赞
                OrnamentAvatarLoader.loadAvatarWithOptions(item.getUserId(), holder.avatarView, imageOptions);
                holder.userNameText.setText(item.getUserName());
                holder.somethingText.setText(context.getString(R.string.message_interaction_notify_praise));
            }

            if (item.getState() == 0) {
                holder.redDotView.setVisibility(View.VISIBLE);
            } else {
                //已读隐藏红点
                holder.redDotView.setVisibility(View.GONE);
            }

        }

        holder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendHomeUI.start(context, item.getUserId(), 0, 2);

                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                        DatabaseManager.getDataTable(DbCommon.class, InteractionNotifyTable.class).markBrowsed(item.getId());
                    }
                });

                //点击跳转之后，改变状态  作为已读
                item.setState(1);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class NotifyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout userInfoLayout;
        private RecyclingImageView avatarView;
        private TextView userNameText;
        private TextView somethingText;
        private TextView dateText;
        private View redDotView;

        public NotifyViewHolder(View itemView) {
            super(itemView);

            userInfoLayout = (RelativeLayout) itemView.findViewById(R.id.interaction_notify_user_info_layout);
            avatarView = (RecyclingImageView) itemView.findViewById(R.id.interaction_notify_avatar);
            userNameText = (TextView) itemView.findViewById(R.id.interaction_notify_user_name);
            somethingText = (TextView) itemView.findViewById(R.id.interaction_notify_something);
            dateText = (TextView) itemView.findViewById(R.id.message_interaction_notify_date);
            redDotView = itemView.findViewById(R.id.interaction_notify_red_dot);
        }
    }

    /**
     * 初始化头像设置
     */
    private void initImageOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        imageOptions = builder.build();

        builder.isRounded(false);
        builder.isBlur(true);
        builder.blurRadius(6);
    }
}
