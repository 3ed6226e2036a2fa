/*
 * Popup menu 160 dp wide with two buttons, exit room and pack up room. Each button reports to
 * ExitMenuListener with the tapped view and then dismisses the popup. The popup is focusable and
 * outside-touchable, and a touch interceptor consumes ACTION_OUTSIDE events.
 */
package chatroom.musicroom.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

/**
 * 房间退出菜单框
 */

public class RoomExitPopup extends PopupWindow {
    private View packUpButton;
    private View exitButton;

    private ExitMenuListener listener;

    public RoomExitPopup(Context context) {
        super(context);
        // Inflated with no parent, so its size comes from the width and height set below.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_room_exit_popup, null);
        exitButton = rootView.findViewById(R.id.exit_menu_exit_room);
        packUpButton = rootView.findViewById(R.id.exit_menu_pack_up_room);

        exitButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The listener is optional; the popup dismisses either way.
                if (listener != null) {
                    listener.onExitRoom(exitButton);
                }
                dismiss();
            }
        });

        packUpButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    listener.onPackUpRoom(packUpButton);
                }
                dismiss();
            }
        });

        setContentView(rootView);
        setWidth(ViewHelper.dp2px(context, 160));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty ColorDrawable gives the window a transparent background.
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);

        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consume touches outside the popup
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                // Touches inside the popup return false and go on to normal handling, including
                // the buttons.
                return false;
            }
        });
    }

    /**
     * May be null; taps then only dismiss the popup.
     */
    public void setExitListener(ExitMenuListener listener) {
        this.listener = listener;
    }

    public interface ExitMenuListener {
        void onExitRoom(View exitButton);
        void onPackUpRoom(View packUpButton);
    }
}
