/*
 * Reads share fields from a string map at construction and feeds them to the dialog base class.
 * The base builds its target list through getTargetList. When a target is chosen, performShare
 * prepares an image off the main thread and passes title, content, URL and image path to the
 * mini-program share object. shareToTarget reports the share to the task API with the item's share
 * type, and each share result first goes through the base handling and then requests a task
 * reward.
 */
package share;

import android.text.TextUtils;

import api.net.ApiResult;
import api.net.TaskApi;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import com.torvedor.music.R;

import common.ui.BaseActivity;

import java.util.HashMap;
import java.util.List;

import share.dialog.ShareBuilder;
import share.dialog.ShareDialogBase;
import share.model.MiniProgramShare;
import share.model.ShareItem;

public class AppShare extends ShareDialogBase {

    /**
     * Each of these fields stays the empty string when the map lacks its key ("id", "title",
     * "content", "image" or "url").
     */
    String shareId = "";
    String shareTitle = "";
    String shareContent = "";
    String shareImageUrl = "";
    String shareUrl = "";

    public AppShare(BaseActivity activity, HashMap<String, String> shareMap) {
        super(activity);
        if (shareMap.containsKey("id")) {
            shareId = shareMap.get("id");
        }

        if (shareMap.containsKey("title")) {
            shareTitle = shareMap.get("title");
        }
        if (shareMap.containsKey("content")) {
            shareContent = shareMap.get("content");
        }
        if (shareMap.containsKey("image")) {
            shareImageUrl = shareMap.get("image");
        }
        if (shareMap.containsKey("url")) {
            shareUrl = shareMap.get("url");
        }
    }

    @Override
    protected List<ShareItem> getTargetList(ShareBuilder builder) {
        return builder
                .withDefaults()
                .withPlatforms()
                .withGrid()
                .withCustomItems()
                .buildItems();
    }

    @Override
    protected List<ShareItem> getFallbackTargets(ShareBuilder builder) {
        return null;
    }

    @Override
    protected boolean performShare(final ShareItem item,final MiniProgramShare miniShare) {
        Dispatcher.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                // The bundled app icon is cached first, so an image path exists even when no image
                // URL is given or the download yields an empty path.
                String imagePath = ShareImageCache.cacheRawResource(getContext(), R.raw.app_icon, null);
                if (!TextUtils.isEmpty(shareImageUrl)) {
                    String downloadedPath = ShareImageCache.downloadFile(shareImageUrl);
                    if (!TextUtils.isEmpty(downloadedPath)) {
                        imagePath = downloadedPath;
                    }
                }
                // Runs on the same worker thread after the download, so the image path is final
                // when shareText is called; markShared follows it.
                miniShare.shareText(shareTitle, shareContent, "" + shareUrl, imagePath);
                markShared(item);
            }
        });
        // Returns false at once, before the worker thread has finished.
        return false;
    }

    @Override
    public void onShareResult(int target, int state, Object value) {
        super.onShareResult(target, state, value);
        // The reward request is sent after the base handling for every result, whatever target,
        // state or value was passed.
        api.cpp.request.TaskApi.getTaskReward(2, 10);
    }

    @Override
    protected void shareToTarget(ShareItem item) {
        TaskApi.reportTaskShare(shareUrl,item.getShareType(),(result) -> onShareDone(result));
    }

    private static void onShareDone(ApiResult result) {
    }
}
