/*
 * Runs a one-shot media scan of music files while a light animation loops, then dismisses itself
 * with a "scan done" toast. The constructor merges MusicScanner.defaultMusicDirs into the given
 * path set and collects music files from those paths. When none are found it waits two seconds;
 * otherwise it hands the files to a MediaScanner. Scan callbacks count completions and post UI
 * work through a Handler created in the constructor, and the last completion sends a message
 * through MessageProxy before finishing. The dialog closes only through the close button, which
 * also stops the scanner, or through the finish step.
 */
package chatroom.music.widget;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.media.MediaScanner;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.music.scan.MusicScanner;
import common.widget.BaseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 音乐扫描弹窗
 */
public class MusicScanDialog extends BaseDialog {

    /**
     * Created only when there are files to scan, so it can be null when the close button is
     * pressed.
     */
    private MediaScanner scanner;
    private Handler handler;

    private ImageView lightView;
    private TextView scanText;

    public MusicScanDialog(final Context context, Set<String> blackList, boolean isAdnormalShow) {
        super(context, R.style.DimDialogStyle);
        setContentView(R.layout.custom_music_scan_dialog);

        lightView = (ImageView) findViewById(R.id.music_scan_light);
        scanText = (TextView) findViewById(R.id.music_scan_text);

        findViewById(R.id.music_scan_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scanner != null) {
                    scanner.stop();
                }
                MusicScanDialog.this.dismiss();
            }
        });

        // Back presses and outside touches cannot close the dialog, so the scan ends only through
        // the close button or finishScan.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Bound to the looper of the thread that runs the constructor. Scan callbacks post to it
        // for every view update.
        handler = new Handler();

        // Adds to the caller's own set, so the caller sees the default directories afterwards. A
        // path that is already present is not added twice.
        for (String path : MusicScanner.defaultMusicDirs) {
            blackList.add(path);
        }
        startLightAnimation();

        String[] files = findMusicFiles(blackList);

        if (files.length == 0) {
            // With nothing to scan, the dialog still stays up for two seconds before finishing
            // with the same toast.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishScan();
                }
            }, 2000);
        } else {
            startScan(files);
        }
    }

    /**
     * Looks only one level deep: it takes each directory's direct children whose names pass
     * MusicScanner.isMusicFile and does not enter subdirectories. When listFiles returns null, the
     * path itself is taken if it is a plain file whose name passes the check. A missing path adds
     * nothing.
     */
    private String[] findMusicFiles(Set<String> blackList) {
        List<String> result = new ArrayList<>();
        for (String path : blackList) {
            AppLogger.d("dly", "DIR: " + path, false);
            File dir = new File(path);
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (MusicScanner.isMusicFile(file.getName())) {
                        result.add(file.getAbsolutePath());
                    }
                }
            } else {
                if (dir.isFile() && MusicScanner.isMusicFile(dir.getName())) {
                    result.add(dir.getAbsolutePath());
                }
            }
        }
        String[] strings = new String[result.size()];
        result.toArray(strings);
        return strings;
    }

    private void startLightAnimation() {
        // Slides the light 100 dp down over 500 ms, then restarts from the top without end.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, ViewHelper.dp2px(getContext(), 100.0f));
        animation.setDuration(500);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        lightView.startAnimation(animation);
    }

    private void startScan(final String[] paths) {
        scanner = new MediaScanner(getContext());
        scanner.start(paths, new MediaScannerConnection.OnScanCompletedListener() {
            // Counts completions across all callbacks. The scan is over when the count reaches the
            // number of paths passed in.
            private int count = 0;

            @Override
            public void onScanCompleted(final String path, Uri uri) {
                AppLogger.d("dly", "PATH: " + path, false);
                count++;
                // After the dialog is closed, callbacks still count but do no UI work.
                if (!isShowing()) {
                    return;
                }
                // The last completion sends the message and finishes. Every earlier completion
                // only shows its path in the status text.
                if (count == paths.length && isShowing()) {
                    MessageProxy.sendEmptyMessage(40121028);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finishScan();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            scanText.setText(path);
                        }
                    });
                }
            }
        });
    }

    /**
     * Guarded on isShowing, so a dialog that is already closed does not show the toast again. An
     * IllegalArgumentException from dismiss is caught so the toast still appears.
     */
    private void finishScan() {
        if (isShowing()) {
            try {
                dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            Toast.makeText(getContext(), R.string.chat_room_music_scan_done, Toast.LENGTH_LONG).show();
        }
    }

}
