/*
 * Shows a strip of emoji package types above a face area, and swaps the face area's content for a
 * layout matching the chosen type. Layouts are built on first use and cached by type id, except
 * the built-in type, which is rebuilt each time. While the view is attached to a window, its
 * handler is registered with MessageProxy for three message codes. 40210003 resets the strip to
 * its default selection, 40210005 also drops the finished download and the cached layout of the
 * type in arg1, and the third code does nothing here. setIMessageInput must be called before
 * selections in the strip reach this container.
 */
package common.widget.emoji;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import com.torvedor.music.R;

import common.cache.PathUtil;
import common.widget.emoji.download.EmojiDownloadManager;
import common.widget.emoji.layout.EmojiBaseLayout;
import common.widget.emoji.layout.EmojiDefaultLayout;
import common.widget.emoji.layout.EmojiDownloadLayout;
import common.widget.emoji.layout.EmojiNormalLayout;
import common.widget.emoji.layout.EmojiPagerLayout;
import common.widget.emoji.layout.EmojiTypeLayout;
import common.widget.emoji.type.EmojiPackage;
import common.widget.inputbox.InputBoxListener;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 表情管理容器
 */
public class EmojiContainer extends LinearLayout implements EmojiTypeLayout.OnEmojiTypeSelectedListener {
    private EmojiTypeLayout typeLayout;
    private InputBoxListener messageInput;
    private EmojiBaseLayout currentLayout;
    private ViewGroup faceContainer;
    /**
     * Keyed by type id, not by layout kind. Once type 7 has cached a download layout, choosing 7
     * again returns it even after its files arrive, until message 40210005 with arg1 = 7 removes
     * the entry and the next choice builds a normal layout.
     */
    private SparseArray<EmojiBaseLayout> layoutCache = new SparseArray<>();
    private int[] handledWhat = new int[]{40210005, 40210003, 40210004};
    private ContainerHandler handler = new ContainerHandler(this);

    /**
     * Holds the container weakly so queued messages do not keep a detached view alive. It is built
     * during field setup, so it uses the looper of the thread that constructs the view.
     */
    private static class ContainerHandler extends Handler {

        private final WeakReference<EmojiContainer> containerRef;

        public ContainerHandler(EmojiContainer container) {
            containerRef = new WeakReference<>(container);
        }

        @Override
        public void handleMessage(Message msg) {
            AppLogger.d("EmojiContainerRoot", "handleMessage: msg  " + msg);
            if (containerRef.get() != null) {
                containerRef.get().onHandleMessage(msg);
            }
        }
    }

    public EmojiContainer(Context context) {
        super(context);
        init(context);
    }

    private void onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40210003:
                refreshTypeLayout();
                break;

            case 40210005:
                int typeId = msg.arg1;
                // Clears the finished download record and the layout cached while the type was not
                // yet downloaded, so choosing the type again rebuilds its layout.
                EmojiDownloadManager.removeCompleted(typeId);
                layoutCache.remove(typeId);
                refreshTypeLayout();
                break;
            default:
                break;
        }
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_emoji_container_root, this);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.white));
        typeLayout = findViewById(R.id.type_emoji_container);
        faceContainer = findViewById(R.id.face_container);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MessageProxy.register(handledWhat, handler);
    }

    /**
     * Type 0 uses the default layout (the built-in faces) and -1 the pager layout (the recent
     * ones). Any other type uses the normal layout only when it is flagged downloaded and its
     * directory exists with non-zero length; otherwise it uses the download layout.
     */
    @Override
    public void onEmojiTypeSelected(EmojiPackage emojiType) {
        int type = emojiType.getTypeId();
        if (type == 0) {
            switchLayout(0, emojiType);
        } else if (-1 == type) {
            switchLayout(1, emojiType);
        } else {
            File source = new File(PathUtil.getTypeDirPath(type));
            if (emojiType.isDownloaded() && source.exists() && source.length() > 0) {
                switchLayout(3, emojiType);
            } else {
                switchLayout(2, emojiType);
            }
        }
    }

    /**
     * @param layout 0：{@link EmojiDefaultLayout}、1：{@link EmojiPagerLayout}、
     *               2：{@link EmojiDownloadLayout}、3：{@link EmojiNormalLayout}
     */
    private void switchLayout(int layout, EmojiPackage emojiType) {
        // Clearing first lets a cached layout be added again, since a view may have only one
        // parent; the removed layout stays in the cache.
        faceContainer.removeAllViews();
        currentLayout = createLayout(layout, emojiType);
        faceContainer.addView(currentLayout);
    }

    private EmojiBaseLayout createLayout(int layout, EmojiPackage emojiType) {
        EmojiBaseLayout layoutCurrent;
        int type = emojiType.getTypeId();
        // Layout 0 is built anew on every choice yet still stored under its type id; every other
        // layout comes from the cache when an entry exists.
        if (layout == 0 || layoutCache.get(type) == null) {
            Context context = getContext();
            switch (layout) {
                case 0:
                    layoutCurrent = new EmojiDefaultLayout(context, messageInput);
                    break;

                case 1:
                    layoutCurrent = new EmojiPagerLayout(context, messageInput);
                    break;

                case 2:
                    layoutCurrent = new EmojiDownloadLayout(context, emojiType);
                    break;

                case 3:
                    layoutCurrent = new EmojiNormalLayout(context, type, messageInput);
                    break;

                default:
                    layoutCurrent = new EmojiPagerLayout(context, messageInput);
            }
            layoutCache.put(type, layoutCurrent);
        } else {
            layoutCurrent = layoutCache.get(type);
        }
        return layoutCurrent;
    }

    public void setIMessageInput(InputBoxListener messageInput) {
        this.messageInput = messageInput;
        // Layouts already cached keep the input they were built with; a later call to this method
        // affects only layouts built afterwards.
        typeLayout.setOnEmojiTypeItemClickListener(this);
    }

    private void refreshTypeLayout() {
        typeLayout.selectDefault();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow; removing pending messages afterwards
        // drops any already queued for this view.
        MessageProxy.unregister(handledWhat, handler);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch on the panel, so touches do not fall through to
        // views behind it.
        return true;
    }
}
