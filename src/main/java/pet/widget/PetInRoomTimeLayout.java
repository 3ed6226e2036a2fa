/*
 * A layout that shows a pet's remaining time in the room next to a text for a time change, and
 * loads the change text once from resources. It may hold a HandlerTimer task. cancelTask stops and
 * clears that task, and detaching from the window calls cancelTask so no timer outlives the view.
 */
package pet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvedor.music.R;

import common.HandlerTimer;

/**
 * 房间内宠物剩余时间view
 */
public class PetInRoomTimeLayout extends RelativeLayout {

    private TextView remainingTimeView;//剩余时间
    private TextView changedTimeView;//变化的时间
    /**
     * 时间变化文字
     */
    private String changedTimeText;
    /**
     * 时间变化显示时间
     */
    private int displayDuration = 3000;
    private HandlerTimer task;

    public PetInRoomTimeLayout(Context context) {
        this(context, null);
    }

    public PetInRoomTimeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PetInRoomTimeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_pet_in_room_time, this);
        remainingTimeView = findViewById(R.id.pet_in_room_remaining_time);
        changedTimeView = findViewById(R.id.pet_in_room_changed_time);

        changedTimeText = context.getString(R.string.pet_in_room_changed_time);
        // Lets child views draw outside this layout's bounds.
        setClipChildren(false);
    }


    public void cancelTask() {
        if (task != null) {
            task.cancel();
            // Clearing the reference makes a second call a no-op.
            task = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTask();
    }

}
