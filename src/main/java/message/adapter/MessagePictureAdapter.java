/*
 * Pages through a list of chat messages for a ViewPager, showing one full-size image per message.
 * The caller supplies the messages and a PictureLoader. The adapter only creates and removes image
 * views, asks the loader to draw each message's picture attachment into its view, and asks it for
 * the file path of the shown picture. The list reference is kept as given, so changes to it must
 * be followed by the usual PagerAdapter notification.
 */
package message.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

import java.util.List;

import message.content.ChatMessage;
import message.content.PictureAttachmentData;

/** The pictures of a conversation, one page each, drawn by the given loader. */
public class MessagePictureAdapter extends PagerAdapter {

    /** Draws a message's picture and tells where its file is kept. */
    public interface PictureLoader {
        void loadPicture(PictureAttachmentData attachment, RecyclingImageView imageView, ImageOptions imageOptions);

        String picturePath(PictureAttachmentData attachmentData);
    }

    private final Context context;
    private final List<ChatMessage> messages;
    private final PictureLoader loader;
    private final ImageOptions imageOptions;

    public MessagePictureAdapter(Context context, List<ChatMessage> messages, PictureLoader loader) {
        this.context = context;
        this.messages = messages;
        this.loader = loader;
        // One option set is built once and shared by every page; the same drawable is shown while
        // loading and when loading fails.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.message_attach_failed);
        builder.showImageOnFail(R.drawable.message_attach_failed);
        imageOptions = builder.build();
    }

    /** The local file of the picture on a page, or null. */
    public String getPicturePath(int position) {
        // A message with no picture content yields null here instead of a path.
        PictureAttachmentData attachment = messages.get(position).getContent(PictureAttachmentData.class);
        return attachment != null ? loader.picturePath(attachment) : null;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager requests none and the get calls are not
        // made for it.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclingImageView imageView = new RecyclingImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A message without a picture still gets an empty page, which keeps page positions aligned
        // with the list.
        PictureAttachmentData attachment = messages.get(position).getContent(PictureAttachmentData.class);
        if (attachment != null) {
            loader.loadPicture(attachment, imageView, imageOptions);
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The view itself serves as the page key, which is why isViewFromObject compares by
        // identity and destroyItem casts the object back to remove it.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
