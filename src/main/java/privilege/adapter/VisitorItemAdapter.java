/*
 * Inflates one row per privilege entry and appends it to a container the caller supplies. All the
 * work happens inside the constructor, so creating the object is enough and the instance need not
 * be kept.
 */
package privilege.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

import java.util.List;

import privilege.model.PrivilegeInfo;

/**
 * 访客权限item adapter
 */

public class VisitorItemAdapter {
    private LayoutInflater inflater;

    public VisitorItemAdapter(Context context, ViewGroup container, List<PrivilegeInfo> infoList) {
        inflater = LayoutInflater.from(context);
        populate(container, infoList);
    }


    /**
     * Rows are inflated with attachToRoot false so each can get its icon and text before being
     * added explicitly. An empty list leaves the container unchanged.
     */
    private void populate(ViewGroup container, List<PrivilegeInfo> infoList) {
        for (PrivilegeInfo info : infoList) {
            View view = inflater.inflate(R.layout.item_privilege_visitor, container, false);
            RecyclingImageView icon = view.findViewById(R.id.icon);
            TextView tvContent = view.findViewById(R.id.content);
            icon.setImageResource(info.getIconRes());
            tvContent.setText(info.getText());
            container.addView(view);
        }
    }
}
