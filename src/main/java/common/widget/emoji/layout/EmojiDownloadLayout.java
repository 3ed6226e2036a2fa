/*
 * Shows the download card for one emoji package: logo, name, a download button styled by whether
 * the package is enabled, and a progress bar. On an enabled package the button starts
 * downloadEmojis, which hands the items to EmojiDownloadManager with an EmojiDownloadView bound to
 * this card's bar. A disabled package shows a no-permission toast and offers a link to a site
 * page. A card built during a running download rebinds that download to its own bar, and one
 * attached after completion clears the completed mark.
 */
package common.widget.emoji.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import api.net.ApiResult;
import api.net.CompletionListener;
import api.net.EmojiWebApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.torvedor.music.R;

import common.ServerEnvironment;
import common.cache.PathUtil;
import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.ui.BrowserUI;
import common.widget.emoji.download.EmojiDownloadManager;
import common.widget.emoji.download.EmojiDownloadView;
import common.widget.emoji.loader.EmojiImageLoader;
import common.widget.emoji.type.EmojiItem;
import common.widget.emoji.type.EmojiPackage;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiDownloadLayout extends EmojiBaseLayout {
    /**
     * Set by bindType in the constructor; onAttachedToWindow reads its id.
     */
    private EmojiPackage emojiType;
    private TextView nameView;
    private ProgressBar progressBar;
    private Button downloadButton;
    private TextView descView;
    private TextView goView;
    private RecyclingImageView iconView;

    public EmojiDownloadLayout(Context context, EmojiPackage emojiType) {
        super(context);
        initView(context, null);
        bindType(emojiType);
    }

    private void initView(Context context, AttributeSet attrs) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_emoji_download, this);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.parseColor("#fbfbfb"));
        //set name
        nameView = v.findViewById(R.id.name);
        //progressBar
        progressBar = v.findViewById(R.id.progressBar);
        //download button
        downloadButton = v.findViewById(R.id.download_btn);
        //emoji icon
        iconView = v.findViewById(R.id.emoji_icon);
        // Inflating into this layout returns the layout itself, so these lookups find the same
        // views as the v.findViewById calls above.
        descView = findViewById(R.id.description);
        goView = findViewById(R.id.go_get);
    }

    /**
     * This is where the completed mark is read: a card attached after its package finished clears
     * the mark and posts the id through deleteEmoji.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int emojiId = emojiType.getId();
        if (EmojiDownloadManager.isCompleted(emojiId)) {
            EmojiDownloadManager.deleteEmoji(emojiId);
        }
    }

    private void bindType(EmojiPackage emojiType) {
        this.emojiType = emojiType;
        EmojiImageLoader.displayLogo(iconView, emojiType);
        //set name
        String name = String.format(getResources().getString(R.string.emoji_download_name), this.emojiType.getName());
        nameView.setText(name);
        int emojiId = emojiType.getId();
        // Captured at bind time, so the click behaviour follows this value until bindType runs
        // again.
        boolean enableEmoji = emojiType.isEnabled();
        if (enableEmoji) {
            downloadButton.setBackgroundResource(R.drawable.emoji_download_bt_able_selector);
            downloadButton.setTextColor(Color.parseColor("#f2854c"));
            descView.setVisibility(View.GONE);
            goView.setVisibility(View.GONE);
        } else {
            // The same colour as the enabled state with a 0x66 alpha prefix, so the text draws
            // faded.
            downloadButton.setTextColor(Color.parseColor("#66f2854c"));
            downloadButton.setBackgroundResource(R.drawable.emoji_download_bt_unable_selector);
            descView.setVisibility(View.VISIBLE);
            goView.setVisibility(View.VISIBLE);
        }
        // A download started earlier keeps running in EmojiDownloadManager. The cast holds for
        // tasks started by downloadEmojis, which passes an EmojiDownloadView, and binding the new
        // bar lets that download's progress show on this card.
        if (EmojiDownloadManager.isDownloading(emojiId)) {
            downloadButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            EmojiDownloadView downloadView = (EmojiDownloadView) EmojiDownloadManager.getDownloadTask(emojiId);
            downloadView.bindProgressBar(progressBar);
        }
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //enable emoji
                if (enableEmoji) {
                    downloadEmojis(emojiId);
                } else {
                    showNoPermission();
                }
            }
        });

        goView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Opens the page in BrowserUI, passing the installed version, the master id and
                // that user's name.
                String url = ServerEnvironment.getWebsiteUrl() + "playyuwan/getdoll.html";
                BrowserUI.start(getContext(), url, false, true,
                        VersionManager.getInstalledVersion(), MasterManager.getMasterId(), UserCardLoader.getUserName(MasterManager.getMasterId()));
            }
        });
    }

    private void showNoPermission() {
        AppUtils.showToast(getResources().getString(R.string.emoji_no_permission));
    }

    /**
     * Hides the button straight away. It then fetches the item list, stores the raw JSON at the
     * package's info path, and downloads each item. A failed fetch shows the button again.
     */
    private void downloadEmojis(int emojiId) {
        downloadButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        EmojiWebApi.getEmojiPackageInfo(emojiId, new CompletionListener<JSONArray>() {
            @Override
            public void onCompleted(ApiResult<JSONArray> data) {
                // A successful result with null data takes the else branch and shows the button
                // again.
                if (data.isSuccess() && data.getData() != null) {
                    JSONArray list = data.getData();
                    AppLogger.d("EmojiDownloadLayout", "onCompleted: " + Thread.currentThread());
                    // The raw JSON text is written before parsing, so the file is saved even if
                    // parsing later fails.
                    StorageUtil.write(PathUtil.getEmojiInfoPath(emojiId), new ByteArrayInputStream(list.toString().getBytes()));
                    List<EmojiItem> emojis = new ArrayList<>();
                    try {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject emoji = list.getJSONObject(i);
                            // optInt and optString fall back to defaults for missing fields
                            // instead of throwing, so only getJSONObject can raise JSONException
                            // here.
                            int itemId = emoji.optInt("emoji_id");
                            String name = emoji.optString("emoji_name");
                            emojis.add(new EmojiItem(emojiId, itemId, name));
                        }
                        // startDownload posts its work to the HTTP thread itself, whatever thread
                        // delivers this callback.
                        EmojiDownloadManager.startDownload(emojiId, emojis, new EmojiDownloadView(emojiId, progressBar));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The answer comes on the HTTP thread.
                    post(() -> {
                        downloadButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    });
                }
            }
        });

    }
}
