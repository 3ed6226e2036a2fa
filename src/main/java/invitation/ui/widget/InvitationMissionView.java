/*
 * A vertical LinearLayout that drops every child declared for it in XML once inflation ends, so
 * its rows must be added in code afterwards.
 */
package invitation.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class InvitationMissionView extends LinearLayout {

    public InvitationMissionView(Context context) {
        super(context);
        setupLayout();
    }

    public InvitationMissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }

    public InvitationMissionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayout();
    }

    private void setupLayout() {
        setOrientation(VERTICAL);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the inflater has attached the XML children, so all of them are removed.
        removeAllViews();
    }
}
