package message.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.database.FunctionDatabase;
import app.db.tables.RecentEmojiTable;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.torvedor.music.R;

import common.cache.PathUtil;
import common.image.ImageLoader;
import common.ui.BaseActivity;
import common.ui.BaseListAdapter;

import message.content.ImageRequest;
import message.image.DownloadProgressView;
import common.widget.emoji.loader.EmojiImageLoader;
import common.widget.emoji.type.EmojiItem;

/**
 * 下载表情
 */

public class EmojiDownloadAdapter extends BaseListAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {
    private SparseIntArray downloadingIds = EmojiImageLoader.getEmojiIds();
    private ImageOptions imageOptions;

    public EmojiDownloadAdapter(Context context) {
        super(context);
        initImageOptions();
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getEmojiView((EmojiItem) item, position, convertView, parent);
    }

    public View getEmojiView(EmojiItem emojiItem, int position, View convertView, ViewGroup parent) {
        EmojiViewHolder holder = null;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_emoji_download, null);
            holder = new EmojiViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (EmojiViewHolder) convertView.getTag();
        }
        bindEmojiItem(holder, emojiItem, position);
        return convertView;
    }

    private void bindEmojiItem(EmojiViewHolder holder, EmojiItem emojiItem, int position) {
        holder.nameText.setText(emojiItem.getName());
        int id = emojiItem.getId();
        //Listed emoji: show the remove button unless its files are missing
        if (downloadingIds.get(emojiItem.getId()) == id) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.VISIBLE);
            //Files missing: fall back to a running download or the download button
            if (!StorageUtil.isExists(PathUtil.getEmojiPath(id) + "/emojiinfo.xml")) {
                holder.removeButton.setVisibility(View.GONE);
                if (!resumeDownload(holder, id)) {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.removeButton.setVisibility(View.GONE);
            if (!resumeDownload(holder, id)) {
                holder.downloadButton.setVisibility(View.VISIBLE);
            } else {
                holder.downloadButton.setVisibility(View.GONE);
            }
        }
        if (id == 1) {
            holder.iconView.setImageResource(R.drawable.ic_face_icon_picpia);
        } else if (id == 2) {
            holder.iconView.setImageResource(R.drawable.ic_face_icon_mlf);
        } else {
            ImageLoader.displayImage(new ImageRequest("logo", id), holder.iconView, imageOptions);
        }
        holder.downloadButton.setOnClickListener(this);
        holder.removeButton.setOnClickListener(this);
        View parent = (View) holder.removeButton.getParent();
        parent.setTag(emojiItem);
    }

    /**
     * 续传下载的表情包
     */
    private boolean resumeDownload(EmojiViewHolder holder, int id) {
        if (EmojiImageLoader.getDownloadTasks().containsKey(id)) {
            Object callback = EmojiImageLoader.getDownloadTasks().get(id);
            if (callback instanceof DownloadProgressView) {
                holder.downloadButton.setVisibility(View.GONE);
                ((DownloadProgressView) callback).bindProgressBar(holder.progressBar);
                return true;
            }
        }
        return false;
    }

    private boolean showIfDownloaded(int id, EmojiViewHolder holder) {
        if (StorageUtil.isExists(PathUtil.getEmojiPath(id) + "/emojiinfo.xml")) {
            holder.downloadButton.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        downloadingIds = EmojiImageLoader.getEmojiIds();
    }

    private void initImageOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.message_attach_failed);
        builder.showImageOnFail(R.drawable.message_attach_failed);
        imageOptions = builder.build();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        View parent = (View) v.getParent();
        EmojiViewHolder holder = new EmojiViewHolder(parent);
        final EmojiItem emojiItem = (EmojiItem) parent.getTag();
        switch (v.getId()) {
        case R.id.button:
            boolean isStart = false;
            //Check if it has been downloaded
            if (showIfDownloaded(emojiItem.getId(), holder)) {
                EmojiImageLoader.addEmoji(emojiItem.getId());
                MessageProxy.sendEmptyMessage(40210003);
                break;
            }
            if (!((BaseActivity) getContext()).showNetworkUnavailableIfNeed()) {
                isStart = true;
                EmojiImageLoader.download(emojiItem, new DownloadProgressView(holder.progressBar));
            }
            if (isStart) {
                holder.downloadButton.setVisibility(View.GONE);
            }
            break;
        case R.id.remove:
            EmojiImageLoader.removeEmoji(emojiItem.getId());
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.removeButton.setVisibility(View.GONE);
            Dispatcher.runOnCommonThread(new Runnable() {

                @Override
                public void run() {
                    DatabaseManager.getDataTable(FunctionDatabase.class, RecentEmojiTable.class).deleteRecentEmoji(emojiItem.getId());
                    MessageProxy.sendEmptyMessage(40210003);
                }
            });
            break;
        default:
            break;
        }
    }

    public static class EmojiViewHolder {
        private TextView nameText;
        private Button downloadButton;
        private Button removeButton;
        private ImageView iconView;
        private ProgressBar progressBar;

        public EmojiViewHolder(View converView) {
            nameText = (TextView) converView.findViewById(R.id.name);
            removeButton = (Button) converView.findViewById(R.id.remove);
            iconView = (ImageView) converView.findViewById(R.id.icon);
            downloadButton = (Button) converView.findViewById(R.id.button);
            progressBar = (ProgressBar) converView.findViewById(R.id.progressBar2);
        }
    }
}
