/*
 * Pages through message pictures full screen. onPreInitView reads an origin type from "extra_from"
 * (1 chat, 2 group, 3 a single shared message) and the message parcel, onInitView finds the
 * ViewPager, and onInitData builds the list of messages to page through. Types 1 and 2 load that
 * list on a common thread and then call setupAdapter on the UI thread; type 3 pages over just the
 * given message. setupAdapter picks the starting page by message id and the picture loader by
 * type.
 */
package message;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import chatroom.daodao.image.DaodaoImageLoader;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

import common.ui.BaseActivity;

import group.chat.GroupChatManager;
import group.image.MessageImageLoader;

import java.util.ArrayList;
import java.util.List;

import message.adapter.MessagePictureAdapter;
import message.chat.MessageManager;
import message.content.ChatMessage;
import message.content.GroupMessage;
import message.content.MessageInfo;
import message.content.PictureAttachmentData;

/**
 * 查看大图，支持聊天消息、群消息和分享图片
 */
public class ViewLargePictureUI extends BaseActivity {
    private MessagePictureAdapter adapter;
    private ViewPager viewPager;
    /**
     * First page shown; stays 0 if no loaded message has the passed message id.
     */
    private int currentIndex;
    /**
     * Written on the common thread for types 1 and 2 and read on the UI thread after the post to
     * setupAdapter.
     */
    private List<ChatMessage> messages;
    private int fromType;
    private ChatMessage message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_moment_picture);
        viewPager.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPreInitView() {
        // A missing extra defaults to 1. Any other value than 1, 2 or 3 leaves message null, so
        // onInitData finishes the screen.
        fromType = getIntent().getIntExtra("extra_from", 1);

        switch (fromType) {
            case 1:
                message = getIntent().getParcelableExtra("extra_message");
                break;

            case 2:
                // These casts throw ClassCastException if the parcel is not of the type the origin
                // code implies.
                message = (GroupMessage) getIntent().getParcelableExtra("extra_message");
                break;

            case 3:
                message = (MessageInfo) getIntent().getParcelableExtra("extra_message");
                break;
        }
    }

    @Override
    protected void onInitView() {
        viewPager = (ViewPager) findViewById(R.id.picture_view_pager);
    }

    @Override
    protected void onInitData() {
        // Covers both a missing parcel and an unknown origin type.
        if (message == null) {
            finish();
            return;
        }

        switch (fromType) {
            case 1:
                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                        // Loads the conversation for the message's user id off the UI thread.
                        messages = MessageManager.loadMessages(message.getUserId());
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // setupAdapter touches the ViewPager, so it has to run on the UI
                                // thread.
                                setupAdapter(fromType);
                            }
                        });
                    }
                });
                break;

            case 2:
                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                        // Group messages are loaded from the database by the message's group id.
                        messages = GroupChatManager.loadGroupMessagesFromDb(((GroupMessage) message).getGroupId());
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setupAdapter(fromType);
                            }
                        });
                    }
                });
                break;

            case 3:
                // Type 3 needs no loading, so the adapter is set up synchronously.
                messages = new ArrayList<>();
                messages.add(message);
                setupAdapter(fromType);
                break;
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // No messages are handled by this screen.
        return false;
    }

    /**
     * 初始化 adapter
     */
    private void setupAdapter(int fromType) {
        // Linear search by message id, first match wins; e.g. ids [7, 9, 12] with a message id of
        // 9 give page 1.
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMessageId() == message.getMessageId()) {
                currentIndex = i;
                break;
            }
        }

        switch (fromType) {
            case 1:
            case 2:
                // Chat and group pictures go through MessageImageLoader, cached copy or remote.
                adapter = new MessagePictureAdapter(this, messages, createPictureLoader());
                break;

            case 3:
                // Shared pictures go through DaodaoImageLoader with its fallback and cache path.
                adapter = new MessagePictureAdapter(this, messages, createChatroomLoader());
                break;
        }

        viewPager.setAdapter(adapter);
        // Called after setAdapter so the index refers to pages of the new adapter.
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * 消息图片加载器
     */
    private MessagePictureAdapter.PictureLoader createPictureLoader() {
        return new MessagePictureAdapter.PictureLoader() {
            @Override
            public void loadPicture(PictureAttachmentData attachment, RecyclingImageView imageView, ImageOptions imageOptions) {
                MessageImageLoader.showCachedOrRemote(attachment, imageView, imageOptions);
            }

            @Override
            public String picturePath(PictureAttachmentData attachmentData) {
                return MessageImageLoader.getLocalPath(attachmentData);
            }
        };
    }

    /**
     * 分享图片加载器
     */
    private MessagePictureAdapter.PictureLoader createChatroomLoader() {
        return new MessagePictureAdapter.PictureLoader() {
            @Override
            public void loadPicture(PictureAttachmentData attachment, RecyclingImageView imageView, ImageOptions imageOptions) {
                DaodaoImageLoader.loadImageWithFallback(attachment, imageView, imageOptions);
            }

            @Override
            public String picturePath(PictureAttachmentData attachmentData) {
                return DaodaoImageLoader.getCachePath(attachmentData);
            }
        };
    }
}
