/*
 * List adapter for share targets. Each row shows an item's name and icon, and item clicks are
 * forwarded to an optional selection listener. Subclasses can override bindShareItem to change how
 * a row is bound.
 */
package chatroom.core.widget;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import share.model.ShareItem;

import cn.velmeria.lmkit.ui.ViewHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torvedor.music.R;

/**
 * 聊天室分享列表Adapter
 */

public class ShareItemAdapter extends BaseQuickAdapter<ShareItem, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener {

    private OnShareItemSelectListener listener;

    public void setOnShareItemSelectListener(OnShareItemSelectListener listener) {
        this.listener = listener;
    }

    protected ShareItemAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShareItem bet) {
        bindShareItem(helper, bet);
    }

    /**
     * 绑定分享列表item
     */
    protected void bindShareItem(BaseViewHolder helper, ShareItem shareItem) {
        ((TextView) helper.getView(R.id.share_name)).setText(shareItem.getName());
        ImageView iconImg = helper.getView(R.id.share_icon);
        // The item's icon value is resolved to a drawable by the helper. The icon view is made
        // visible on every bind because rows are reused.
        Drawable shareIcon = ViewHelper.getDrawable(shareItem.getIcon());
        iconImg.setVisibility(View.VISIBLE);
        iconImg.setImageDrawable(shareIcon);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Looks up the clicked item by its position in the current data. With no listener the
        // click has no effect.
        ShareItem shareItem = getData().get(position);
        if (listener != null) {
            listener.onShareItemSelected(getData().get(position));
        }
    }


    public interface OnShareItemSelectListener {
        void onShareItemSelected(ShareItem shareItem);
    }
}
