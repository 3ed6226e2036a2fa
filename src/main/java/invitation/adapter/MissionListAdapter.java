/*
 * Turns InvitationReward entries into list rows: getView casts each item, getMissionView reuses
 * rows through a MissionViewHolder kept in the view tag, and bindMission writes the texts and the
 * value color.
 */
package invitation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;
import invitation.model.InvitationReward;

public class MissionListAdapter extends BaseListAdapter {

    private Context context;

    public MissionListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getMissionView((InvitationReward) item, position, convertView, parent);
    }

    public View getMissionView(InvitationReward item, int position, View convertView, ViewGroup parent) {
        MissionViewHolder holder;
        // A new row is inflated and its three text views are looked up once; a recycled row gets
        // its holder back from the tag. This means items must be InvitationReward and recycled
        // rows must come from this adapter.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_mission_detail, null);
            holder = new MissionViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.mission_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.mission_start_time);
            holder.goldView = (TextView) convertView.findViewById(R.id.gold_value);
            convertView.setTag(holder);
        } else {
            holder = (MissionViewHolder) convertView.getTag();
        }
        bindMission(holder, item);
        return convertView;
    }

    private void bindMission(MissionViewHolder holder, InvitationReward item) {
        holder.goldView.setText("+" +item.getStatus());
        holder.timeView.setText(item.getFormattedTime());
        holder.nameView.setText(item.getDescription());
        // The color depends only on whether the start time is 0; e.g. status 5 shows "+5" in the
        // first color when the start time is 0 and in the second color otherwise.
        if (item.getStartTime()==0){
            holder.goldView.setTextColor(0xff1f96b4);
        }else {
            holder.goldView.setTextColor(0xffaaaaaa);
        }
    }

    class MissionViewHolder {
        TextView nameView;
        TextView timeView;
        TextView goldView;
    }
}
