package common.ui;

import android.view.View;

public interface HeaderActionListener {
    /**
     * 顶部导航「左侧」按钮（文字或图标）点击事件回调。
     *
     * @param view 对应的按钮（可能是文字按钮或图标按钮）。
     */
    void onHeaderLeftButtonClick(View view);

    /**
     * 顶部导航「右侧」按钮（文字或图标）点击事件回调。
     *
     * @param view 对应的按钮（可能是文字按钮或图标按钮）。
     */
    void onHeaderRightButtonClick(View view);

    /**
     * 顶部导航标签（TAB 模式）点击事件回调。
     *
     * @param index 被点击标签的下标
     */
    void onHeaderTabClick(int index);

    /**
     * Called for the title text, the title icon or the icon title button.
     */
    void onHeaderTitleClick(View view);
}
