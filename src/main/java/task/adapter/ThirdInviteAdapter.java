/*
 * Shows a list of share targets, each row with a title and a round icon button. getView casts
 * every item to ShareItem and binds it through a cached view holder. When the item carries
 * options, the button is configured from them instead of a plain icon.
 */
package task.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;
import common.widget.RoundImageButton;

import java.util.List;

import share.model.ShareItem;

public class ThirdInviteAdapter extends BaseListAdapter {

    public ThirdInviteAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getItemView((ShareItem) item, position, convertView, parent);
    }

    /**
     * Inflates with a null parent, so the row root's layout attributes are not applied. Recycled
     * rows reuse the holder stored in the tag.
     */
    public View getItemView(ShareItem item, int position, View convertView, ViewGroup parent) {
        ThirdInviteHolder thirdInvite;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_third_invite, null);
            thirdInvite = new ThirdInviteHolder(convertView);
            convertView.setTag(thirdInvite);
        } else {
            thirdInvite = (ThirdInviteHolder) convertView.getTag();
        }

        bindShareItem(thirdInvite, item);

        return convertView;
    }

    /**
     * Options take precedence. The icon is set only when the item has none.
     */
    private void bindShareItem(ThirdInviteHolder holder, ShareItem item) {
        holder.titleView.setText(item.getTitle());
        if (item.getOptions() != null) {
            holder.iconButton.setOptions(item.getOptions());
        } else {
            holder.iconButton.setIcon(item.getIcon());
        }
    }

    /**
     * Views of one share row, looked up once when the row is inflated.
     */
    private class ThirdInviteHolder {

        private RoundImageButton iconButton;
        private TextView titleView;
        private View verticalStroke;
        private View horizontalStroke;

        public ThirdInviteHolder(View convertView) {

            iconButton = (RoundImageButton) convertView.findViewById(R.id.share_icon);
            titleView = (TextView) convertView.findViewById(R.id.share_title);
            verticalStroke = convertView.findViewById(R.id.vertical_stroke);
            horizontalStroke = convertView.findViewById(R.id.horizontal_stroke);
        }
    }

}
