/*
 * Full-screen popup that shows an invitation explanation layout over a translucent dark background
 * and closes when its image is tapped.
 */
package task.detail;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.torvedor.music.R;

public class InviteQuestionPopup extends PopupWindow {
    private Context context;
    private View view;

    public InviteQuestionPopup(Context context) {
        super();
        this.context = context;
        // Inflated with no parent, so the popup's own MATCH_PARENT width and height set below
        // decide its size; focusable and outside-touchable let it take input.
        view = LayoutInflater.from(context).inflate(R.layout.view_layout_invite_question, null);
        view.findViewById(R.id.invite_explain_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        this.setOutsideTouchable(true);
        this.setContentView(view);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.take_photo_anim);
    }
}
