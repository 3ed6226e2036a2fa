/*
 * Holds the views of a shared header layout, found by id under the given root, and forwards their
 * clicks to a HeaderActionListener. HeaderUtils switches these views' visibility and fills the tab
 * container, and selectTab then marks one tab child as selected. The many getters expose the same
 * handful of views under the names the screens use.
 */
package common.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvedor.music.R;

import common.widget.RedDotView;

public class HeaderViewHolder {

    private ViewGroup container;

    private Button leftTextButton;
    private Button rightTextButton;

    private ImageButton leftIconButton;
    private ImageButton rightIconButton;

    private RedDotView rightRedDot;

    private TextView titleText;
    private ImageView titleIcon;
    private ImageButton titleIconButton;

    private View divider;

    private ViewGroup tabContainer;

    /**
     * Every id is expected under root. A missing one leaves its field null, and the
     * setOnClickListener calls below then throw NullPointerException. The red dot, the divider and
     * the tab container get no listener.
     */
    public HeaderViewHolder(ViewGroup root, final HeaderActionListener listener) {
        this.container = root;
        this.leftTextButton = root.findViewById(R.id.common_header_left_text_btn);
        this.rightTextButton = root.findViewById(R.id.common_header_right_text_btn);
        this.leftIconButton = root.findViewById(R.id.common_header_left_icon_btn);
        this.rightIconButton = root.findViewById(R.id.common_header_right_icon_btn);
        this.rightRedDot = root.findViewById(R.id.common_header_right_red_dot);
        this.titleText = root.findViewById(R.id.common_header_text_title);
        this.titleIcon = root.findViewById(R.id.common_header_text_title_icon);
        this.titleIconButton = root.findViewById(R.id.common_header_icon_title);
        this.divider = root.findViewById(R.id.common_header_divider);
        this.tabContainer = root.findViewById(R.id.common_header_tab_container);

        // The text and icon buttons on one side share a callback; the clicked view is passed on so
        // the listener can tell them apart.
        leftTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHeaderLeftButtonClick(v);
            }
        });

        leftIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHeaderLeftButtonClick(v);
            }
        });

        rightTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHeaderRightButtonClick(v);
            }
        });

        rightIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHeaderRightButtonClick(v);
            }
        });

        // The title text, its icon and the icon-style title all report onHeaderTitleClick.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHeaderTitleClick(v);
            }
        });

        titleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHeaderTitleClick(v);
            }
        });

        titleIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHeaderTitleClick(v);
            }
        });
    }

    /**
     * Selection follows child order, matching the index-based ids that HeaderUtils.populateTabs
     * assigns. An out-of-range index leaves every child unselected.
     */
    public void selectTab(int index) {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            tabContainer.getChildAt(i).setSelected(index == i);
        }
    }

    /**
     * This is the root passed to the constructor; getHeaderLayout, getRootLayout, getRootView and
     * getHeaderView return this same object.
     */
    public ViewGroup getContainer() {
        return container;
    }

    public Button getLeftTextButton() {
        return leftTextButton;
    }

    public Button getRightTextButton() {
        return rightTextButton;
    }

    public ImageButton getLeftIconButton() {
        return leftIconButton;
    }

    public ImageButton getRightIconButton() {
        return rightIconButton;
    }

    /**
     * Shown only in TEXT title mode, together with the title icon; getTitleView, getTitleTextView,
     * getTitle and getTitleLayout also return it.
     */
    public TextView getTitleText() {
        return titleText;
    }

    public ImageView getTitleIcon() {
        return titleIcon;
    }

    public ImageButton getTitleIconButton() {
        return titleIconButton;
    }

    public ViewGroup getTabContainer() {
        return tabContainer;
    }

    /**
     * HeaderUtils never sets the divider's visibility; callers control it directly.
     */
    public View getDivider() {
        return divider;
    }

    // The names below are the forms that the screens call; each returns the view named above.

    public ViewGroup getHeaderLayout() {
        return container;
    }

    public ViewGroup getRootLayout() {
        return container;
    }

    public ViewGroup getRootView() {
        return container;
    }

    public ViewGroup getHeaderView() {
        return container;
    }

    public TextView getTitleView() {
        return titleText;
    }

    public TextView getTitleTextView() {
        return titleText;
    }

    public TextView getTitle() {
        return titleText;
    }

    public TextView getTitleLayout() {
        return titleText;
    }

    /**
     * Unlike getLeftButton, which returns the left icon button, this returns the right text
     * button; the right icon button comes from getRightIcon.
     */
    public Button getRightButton() {
        return rightTextButton;
    }

    public Button getRightText() {
        return rightTextButton;
    }

    public Button getRightTextView() {
        return rightTextButton;
    }

    public Button getRightTextBtn() {
        return rightTextButton;
    }

    public Button getLeftText() {
        return leftTextButton;
    }

    public ImageButton getLeftButton() {
        return leftIconButton;
    }

    public ImageButton getLeftIcon() {
        return leftIconButton;
    }

    public ImageButton getLeftImage() {
        return leftIconButton;
    }

    /**
     * The back icon is the left icon button, so it follows the left slot's ICON mode in
     * HeaderUtils.applyHeaderState.
     */
    public ImageButton getBackIcon() {
        return leftIconButton;
    }

    public ImageButton getRightIcon() {
        return rightIconButton;
    }

    public ImageButton getRightIconView() {
        return rightIconButton;
    }

    public ImageButton getRightView() {
        return rightIconButton;
    }

    public View getDividerLine() {
        return divider;
    }

    public View getDividerView() {
        return divider;
    }

    /**
     * Both setters are aliases of selectTab and behave the same way.
     */
    public void setCurrentTab(int index) {
        selectTab(index);
    }

    public void setSelectedTab(int index) {
        selectTab(index);
    }
}
