/*
 * Holds the four views of one invitation page item, found by id in the inflated layout, plus the
 * parent's context, which the adapter uses for resources and, cast to Activity, to read the screen
 * size.
 */
package invitation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

public class InvitationPageHolder extends RecyclerView.ViewHolder {

    public RecyclingImageView qrView;
    public TextView codeView;
    public ImageView imageView;
    public RelativeLayout bottomView;
    public Context context;

    public InvitationPageHolder(View itemView, Context context) {
        super(itemView);
        this.qrView = (RecyclingImageView) itemView.findViewById(R.id.invitation_page_item_qr);
        this.codeView = (TextView) itemView.findViewById(R.id.invitation_list_my_list_code);
        this.imageView = (ImageView) itemView.findViewById(R.id.invitation_page_item_img);
        this.bottomView = (RelativeLayout) itemView.findViewById(R.id.invitation_page_item_bottom);
        this.context = context;
    }
}
