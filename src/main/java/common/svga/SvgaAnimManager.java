/*
 * Loads SVGA animations from a local file, downloading it first when the file is missing, and
 * hands back a drawable. startAnimation moves work onto a common worker thread. downloadAndLoad
 * then uses the cached file or downloads it, and loadAnimation parses the file into an
 * SVGADrawable. Results come back through AnimCallback, and there are parallel paths with and
 * without an SVGADynamicEntity. Callbacks are not moved to the UI thread here, so receivers must
 * switch threads before touching views.
 */
package common.svga;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.File;
import java.io.FileInputStream;

import moment.download.DownloadCallback;
import moment.download.FileDownloader;

public class SvgaAnimManager {
    /**
     * Created lazily on first getInstance call and shared by all callers.
     */
    private static SvgaAnimManager instance;

    /**
     * The outer check avoids locking once the instance exists; the inner check stops two racing
     * threads from each creating one.
     */
    public static SvgaAnimManager getInstance() {
        if (instance == null) {
            synchronized (SvgaAnimManager.class) {
                if (instance == null)
                    instance = new SvgaAnimManager();
            }
        }
        return instance;
    }

    private SvgaAnimManager() {
    }

    /**
     * Logs the request, then runs the file check and any download on the common thread, off the
     * caller's thread.
     */
    public void startAnimation(final String url, final String filePath, final AnimCallback animCallback) {
        AppLogger.e("PlaySVGAManager startSVGAAnimation: " + url + " filePath: " + filePath);
        Dispatcher.runOnCommonThread(() -> {
            downloadAndLoad(filePath, url, animCallback);
        });
    }

    /**
     * Any existing file at filePath counts as a complete cached copy and is loaded without a new
     * download or any check of its contents.
     */
    private void downloadAndLoad(String filePath, String url, AnimCallback animCallback) {
        if (!new File(filePath).exists()) {
            FileDownloader.getInstance().download(url, filePath, new DownloadCallback() {
                @Override
                public void onComplete() {
                    // Completion alone is not taken as proof, so the file's existence is checked
                    // again; a missing file is reported as a failure.
                    File svgaFile = new File(filePath);
                    AppLogger.e("PlaySVGAManager svga download: " + url + " filePath: " + filePath + " result: " + svgaFile.exists());
                    if (svgaFile.exists()) {
                        loadAnimation(filePath, animCallback);
                    } else {
                        animCallback.onFailed();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A download error reports failure once, and nothing is loaded.
                    super.onError(e);
                    AppLogger.fatal("download svga onError");
                    animCallback.onFailed();
                }
            });
        } else {
            loadAnimation(filePath, animCallback);
        }
    }


    /**
     * Same flow as the other startAnimation, but the dynamic entity is carried through to the
     * drawable.
     */
    public void startAnimation(final String url, final String filePath, final SVGADynamicEntity svgaDynamicEntity, final AnimCallback animCallback) {
        AppLogger.e("PlaySVGAManager startSVGAAnimation: " + url + " filePath: " + filePath);
        Dispatcher.runOnCommonThread(() -> {
            downloadAndLoad(filePath, url, svgaDynamicEntity, animCallback);
        });

    }

    /**
     * Mirrors the plain downloadAndLoad; the only difference is that the dynamic entity is passed
     * on to loadAnimation.
     */
    private void downloadAndLoad(String filePath, String url, SVGADynamicEntity svgaDynamicEntity, AnimCallback animCallback) {
        if (!new File(filePath).exists()) {
            FileDownloader.getInstance().download(url, filePath, new DownloadCallback() {
                @Override
                public void onComplete() {
                    File svgaFile = new File(filePath);
                    AppLogger.e("PlaySVGAManager svga download: " + url + " filePath: " + filePath + " result: " + svgaFile.exists());
                    if (svgaFile.exists()) {
                        loadAnimation(filePath, svgaDynamicEntity, animCallback);
                    } else {
                        animCallback.onFailed();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    AppLogger.fatal("download svga onError");
                    animCallback.onFailed();
                }
            });
        } else {
            loadAnimation(filePath, svgaDynamicEntity, animCallback);
        }
    }

    /**
     * Public, so callers with a known local file can skip the download; it runs on the caller's
     * thread. The file stream, the path and a completion listener go to the parser, and the
     * listener wraps the parsed entity in a drawable.
     */
    public void loadAnimation(final String filePath, final AnimCallback animCallback) {
        AppLogger.e("PlaySVGAManager loadAnim: filePath: " + filePath);
        try {
            FileInputStream fileInputStream;
            File file = new File(filePath);
            fileInputStream = new FileInputStream(file);
            SVGAParser svgaParser = new SVGAParser(AppUtils.getContext());
            svgaParser.a(fileInputStream, filePath, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    AppLogger.e("loadSVGAanim onComplete");
                    // Built without a dynamic entity, so the animation plays with its own content.
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    animCallback.onLoaded(drawable);
                }

                @Override
                public void onError() {
                    animCallback.onFailed();
                    AppLogger.e("loadSVGAanim onError");

                }
            }, true);
        } catch (
                Exception e) {
            // Any exception, such as a missing file or parser construction failing, becomes
            // onFailed, so the caller is told in every case.
            animCallback.onFailed();
            e.printStackTrace();
            AppLogger.e("loadSVGAanim Exception: " + e.toString());
        }


    }

    /**
     * Same as the plain loadAnimation, except the drawable is built with the dynamic entity.
     */
    public void loadAnimation(final String filePath, final SVGADynamicEntity svgaDynamicEntity, final AnimCallback animCallback) {
        AppLogger.e("PlaySVGAManager loadAnim: filePath: " + filePath);
        try {
            FileInputStream fileInputStream;
            File file = new File(filePath);
            fileInputStream = new FileInputStream(file);
            SVGAParser svgaParser = new SVGAParser(AppUtils.getContext());
            svgaParser.a(fileInputStream, filePath, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    AppLogger.e("loadSVGAanim onComplete");
                    SVGADrawable drawable = new SVGADrawable(videoItem, svgaDynamicEntity);
                    animCallback.onLoaded(drawable);
                }

                @Override
                public void onError() {
                    animCallback.onFailed();
                    AppLogger.e("loadSVGAanim onError");

                }
            }, true);
        } catch (
                Exception e) {
            animCallback.onFailed();
            e.printStackTrace();
            AppLogger.e("loadSVGAanim Exception: " + e.toString());
        }

    }

    /**
     * Receives either a ready drawable or a failure notice, on whatever thread produced the
     * result.
     */
    public interface AnimCallback {
        void onFailed();

        void onLoaded(SVGADrawable svgaDrawable);
    }
}
