/*
 * Manages downloadable pet resource packages on disk and in memory. Server configs, parsed
 * packages and loaded Lottie animations sit in SparseArrays keyed by getPetResKey(type, grade),
 * and each map is locked on itself. A download is checked against the config's MD5, unzipped into
 * the package directory and then refreshed, which re-parses config.json, reloads the group
 * animations and broadcasts a message. The rest resolves file paths under PathUtil.getRootDir()
 * and binds pet names and images to views through PetInfoCache and Fresco.
 */
package pet.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.TextView;

import api.net.ApiResult;
import api.net.PetApi;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.utils.MD5Util;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.airbnb.lottie.LottieComposition;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.torvedor.music.R;

import common.cache.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import pet.model.PetInfo;
import pet.res.PetResGroup;
import pet.res.PetResItem;
import pet.res.PetResPackage;
import pet.res.PetResParser;
import pet.config.PetConfig;

public class PetResManager {

    private static SparseArray<PetConfig> petConfigs = new SparseArray<>();
    private static SparseArray<PetResPackage> petResources = new SparseArray<>();
    private static SparseArray<Map<String, LottieComposition>> petAnimations = new SparseArray<>();
    private static Map<String, LottieComposition> animationCache = new HashMap<>();
    /**
     * Held by downloadPetRes while the download request is issued, and by unzipPetRes for the
     * whole unpack-and-refresh, so two unzips cannot run at once.
     */
    private static final Object downloadLock = new Object();

    public static void loadPetConfigs() {
        PetApi.getPetConfigList(result -> applyPetConfigs(result));
    }

    private static void applyPetConfigs(ApiResult result) {
        if (result.isSuccess()) {
            // Each config is stored under getPetResKey(pkgId, petLevel), replacing any earlier
            // config for that pair; configs absent from a newer list are kept.
            List<PetConfig> configs = (List<PetConfig>) result.getData();
            if (configs != null) {
                synchronized (petConfigs) {
                    for (PetConfig config : configs) {
                        int key = getPetResKey(config.getPkgId(), config.getPetLevel());
                        petConfigs.put(key, config);
                    }
                }
            }
        } else {
            AppLogger.e("PetResManager", "get pet service config list error");
        }
    }


    public static void refreshPetRes(int petType, int petGrade) {

        // Dropping the cached package first makes getPetRes inside loadPetAnimations parse
        // config.json from disk again instead of reusing the old package.
        synchronized (petResources) {
            petResources.remove(getPetResKey(petType, petGrade));
        }
        // loadPetResCache parses asynchronously, while loadPetAnimations blocks the calling thread
        // until every animation file has been tried, so the broadcast below goes out only after
        // the animations are stored.
        loadPetResCache(petType, petGrade);

        loadPetAnimations(petType, petGrade);

        MessageProxy.sendMessage(40320010);

    }


    public static void getPetResPathAsync(int petType, int petGrade, String resName, ResultCallback<String> callback) {
        // Resolved on a new thread because getPetRes may parse config.json from disk; the path is
        // posted back to the UI thread.
        Dispatcher.runOnNewThread(() -> resolvePetResPath(petType, petGrade, resName, callback));
    }

    /**
     * The callback runs only when the package and the named item both exist; otherwise it is never
     * called.
     */
    private static void resolvePetResPath(int petType, int petGrade, String resName, ResultCallback callback) {
        PetResPackage pkg = getPetRes(petType, petGrade);
        if (pkg != null) {
            PetResItem item = pkg.getItems().get(resName);
            if (item != null) {
                String path = getPetFilePath(petType, petGrade, item.getFileName());
                Dispatcher.runOnUiThread(() -> deliverResPath(callback, path));
            }
        }
    }

    private static void deliverResPath(ResultCallback callback, String path) {
        if (callback != null) {
            callback.onComplete(path);
        }
    }

    public static void checkPetResUpToDate(int petType, int petGrade, ResultCallback<Boolean> callback) {
        Dispatcher.runOnNewThread(() -> verifyPetRes(petType, petGrade, callback));
    }

    /**
     * The result starts true and stays true when files are missing, the package can't be read, or
     * the local version is below the config token. For example, version 3 with token 5 gives true;
     * 5 with 5 gives false; 6 with 5 gives false and also reloads the configs. A missing config
     * gives false, and getPetConfig starts a reload.
     */
    private static void verifyPetRes(int petType, int petGrade, ResultCallback callback) {
        boolean result = true;
        if (hasPetRes(petType, petGrade)) {
            PetResPackage pkg = getPetRes(petType, petGrade);
            if (pkg != null) {
                PetConfig config = getPetConfig(petType, petGrade);
                if (config != null) {
                    if (pkg.getVersion() >= config.getToken()) {
                        result = false;
                        if (pkg.getVersion() > config.getToken()) {
                            loadPetConfigs();
                        }
                    }
                } else {
                    result = false;
                }
            }
        }
        boolean flag = result;
        Dispatcher.runOnUiThread(() -> deliverCheckResult(callback, flag));
    }

    private static void deliverCheckResult(ResultCallback callback, boolean result) {
        if (callback != null) {
            callback.onComplete(result);
        }
    }

    /**
     * Parses config.json and caches the package as a side effect. Returns true only if the package
     * lists at least one file and every listed file exists under files/; a package with no files
     * counts as absent.
     */
    private static boolean hasPetRes(int petType, int petGrade) {
        String configPath = getConfigPath(petType, petGrade);
        if (StorageUtil.isExists(configPath)) {
            PetResPackage pkg = PetResParser.parse(configPath);
            if (pkg != null) {
                synchronized (petResources) {
                    petResources.put(getPetResKey(petType, petGrade), pkg);
                }
                List<String> fileNames = listResFiles(pkg);
                if (fileNames.size() > 0) {
                    for (String fileName : fileNames) {
                        String filePath = getPetFilePath(petType, petGrade, fileName);
                        if (!StorageUtil.isExists(filePath)) {
                            AppLogger.e("pet res file not exists pet type " + petType + " file name " + fileName);
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Item file names come first, then each non-null group's names; duplicates are kept, so a
     * shared file is checked more than once.
     */
    private static List<String> listResFiles(PetResPackage pkg) {
        List<String> fileNames = new ArrayList<>();
        for (PetResItem item : pkg.getItems().values()) {
            fileNames.add(item.getFileName());
        }
        SparseArray<PetResGroup> groups = pkg.getGroups();
        if (groups != null) {
            int size = groups.size();
            for (int i = 0; i < size; i++) {
                PetResGroup group = groups.valueAt(i);
                if (group != null) {
                    fileNames.addAll(group.getFileNames());
                }
            }
        }
        return fileNames;
    }


    /**
     * On a miss this returns null at once and only starts an asynchronous reload, so the caller
     * can see the config on a later call at the earliest.
     */
    private static PetConfig getPetConfig(int petType, int petGrade) {
        PetConfig config;
        synchronized (petConfigs) {
            config = petConfigs.get(getPetResKey(petType, petGrade));
        }
        if (config == null) {
            loadPetConfigs();
        }
        return config;
    }

    /**
     * Falls back to a synchronous parse of config.json on disk and caches the result; returns null
     * when the file is absent or can't be parsed.
     */
    private static PetResPackage getPetRes(int petType, int petGrade) {
        PetResPackage pkg;
        synchronized (petResources) {
            pkg = petResources.get(getPetResKey(petType, petGrade));
        }
        if (pkg == null) {
            String filePath = getConfigPath(petType, petGrade);
            if (StorageUtil.isExists(filePath)) {
                pkg = PetResParser.parse(filePath);
                if (pkg != null) {
                    synchronized (petResources) {
                        petResources.put(getPetResKey(petType, petGrade), pkg);
                    }
                }
            }
        }
        return pkg;
    }


    public static void downloadPetRes(int petType, int petGrade) {
        // Fresco's cached images and the beckon and give .svga files for this type and grade are
        // cleared on a background thread while the new package is fetched.
        clearPetCacheAsync(petType, petGrade);
        synchronized (downloadLock) {
            PetApi.downloadPetFile(petType, petGrade, result -> onPetResDownloaded(petType, petGrade, result));
        }
    }

    private static void onPetResDownloaded(int petType, int petGrade, ApiResult result) {
        if (result.isSuccess()) {
            AppLogger.e("download pet res zip file success " + " petType: " + petType + " petGrade: " + petGrade);
            File file = (File) result.getData();
            // The zip is unpacked only when its MD5 matches the config's. With no config yet,
            // getPetConfig triggers a config reload and nothing is unpacked from this download.
            if (file != null && file.exists()) {
                PetConfig config = getPetConfig(petType, petGrade);
                if (config != null) {
                    String md5 = MD5Util.getFileMD5String(file);
                    if (md5.equals(config.getMd5())) {
                        unzipPetRes(petType, petGrade, file.getAbsolutePath());
                    } else {
                        AppLogger.e("download pet res zip file md5 code error " + " petType: " + petType + " petGrade: " + petGrade);
                    }
                } else {
                    AppLogger.e("unzip pet service config is null" + " petType: " + petType + " petGrade: " + petGrade);
                }

            } else {
                AppLogger.e("download pet res zip file not exists " + " petType: " + petType + " petGrade: " + petGrade);
            }
        } else {
            AppLogger.e("download pet res zip file error " + " petType: " + petType + " petGrade: " + petGrade);
        }
    }

    private static void unzipPetRes(int petType, int petGrade, String srcPath) {
        synchronized (downloadLock) {
            File file = new File(srcPath);
            String fileName = file.getName();
            // The temp directory is the zip name minus its last four characters, e.g. 123.zip
            // gives rootDir/123/.
            String tmpPath = PathUtil.getRootDir() + "/" + fileName.substring(0, fileName.length() - 4) + "/";
            try {
                String petDir = getPetDir(petType);
                // Deletes rootDir/<type>, which is a different path from the package directory
                // rootDir/<key>: type 12 grade 3 deletes rootDir/12, while the package lives in
                // rootDir/120003.
                StorageUtil.deleteDir(petDir);
                StorageUtil.unZip(srcPath, tmpPath);
                String destPath = getPetResDir(petType, petGrade);
                StorageUtil.deleteDir(destPath);
                // The archive's top-level folder named after the pet type replaces the package
                // directory. refreshPetRes then reloads the package and animations while the lock
                // is still held.
                StorageUtil.copyDir(tmpPath + petType + "/", destPath);
                refreshPetRes(petType, petGrade);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                AppLogger.e("PetResManager", "unZip pet res ArrayIndexOutOfBoundsException error" + " petType: " + petType + " petGrade: " + petGrade);
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.e("PetResManager", "unZip pet res error" + " petType: " + petType + " petGrade: " + petGrade);
            } finally {
                // The zip and the temp directory are removed whether the unpack succeeded or
                // failed.
                StorageUtil.deleteFile(srcPath);
                StorageUtil.deleteDir(tmpPath);
            }
        }
    }


    private static void loadPetResCache(int petType, int petGrade) {
        String configPath = getConfigPath(petType, petGrade);
        if (StorageUtil.isExists(configPath)) {
            // Parsing happens off the caller's thread; a null result leaves the cache empty for
            // this key.
            PetResParser.parseAsync(configPath, result -> cachePetRes(petType, petGrade, result));
        }
    }

    private static void cachePetRes(int petType, int petGrade, PetResPackage pkg) {
        if (pkg != null) {
            synchronized (petResources) {
                petResources.put(getPetResKey(petType, petGrade), pkg);
            }
        }
    }

    private static void loadPetAnimations(int petType, int petGrade) {
        PetResPackage pkg = getPetRes(petType, petGrade);
        if (pkg != null) {
            SparseArray<PetResGroup> groups = pkg.getGroups();
            if (groups != null) {
                List<String> fileNames = new ArrayList<>();
                int groupsSize = groups.size();
                for (int groupIndex = 0; groupIndex < groupsSize; groupIndex++) {
                    PetResGroup petResGroup = groups.valueAt(groupIndex);
                    List<String> resFileFromConfig = petResGroup.getFileNames();
                    if (resFileFromConfig != null && resFileFromConfig.size() > 0) {
                        fileNames.addAll(resFileFromConfig);
                    }
                }
                final Map<String, LottieComposition> animations = new HashMap<>();
                final Object lock = new Object();
                // One thread runs per animation file. The latch counts down in loadAnimation's
                // finally, so await returns even when a file fails, and the shared map is guarded
                // by a local lock.
                CountDownLatch countDownLatch = new CountDownLatch(fileNames.size());
                for (String fileName : fileNames) {
                    Dispatcher.runOnNewThread(() -> loadAnimation(petType, petGrade, fileName, lock, animations, countDownLatch));
                }
                try {
                    // If the wait is interrupted, the map is stored anyway and may be incomplete.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                synchronized (petAnimations) {
                    // Replaces the whole animation map for this key, so entries from an earlier
                    // package disappear.
                    petAnimations.put(getPetResKey(petType, petGrade), animations);
                }
            }
        }
    }

    private static void loadAnimation(int petType, int petGrade, String fileName, Object lock, Map<String, LottieComposition> animations, CountDownLatch countDownLatch) {
        try {
            LottieComposition json = loadAnimFile(petType, petGrade, fileName);
            synchronized (lock) {
                // A file that failed to load is stored with a null value rather than left out.
                animations.put(fileName, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.e("PetResManager", "load anim json file error" + " petType:" + petType + " petGrade: " + petGrade + " json fileName:" + fileName);
        } finally {
            countDownLatch.countDown();
        }
    }

    private static LottieComposition loadAnimFile(int petType, int petGrade, String fileName) {
        LottieComposition json = null;
        String path = getPetFilePath(petType, petGrade, fileName);
        if (StorageUtil.isExists(path)) {
            try {
                // Reads the file as a Lottie composition through the library factory; any
                // exception leaves the result null.
                json = LottieComposition.Factory.a(new FileInputStream(path), true);
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.e("PetResManager", "load anim from file error" + " petType: " + petType + " petGrade: " + petGrade + ", fileName:" + fileName);
            }
        } else {
            AppLogger.e("PetResManager", "load anim from file error! file not exists ");
        }
        return json;
    }

    public static void bindPetNameAndImage(int ownerId, TextView nameView, RecyclingImageView imageView) {
        bindPetNameAndImageWithOptions(ownerId, nameView, imageView, defaultPetImageOptions());
    }

    public static void bindPetNameAndImageWithOptions(int ownerId, TextView nameView, RecyclingImageView imageView, ImageOptions imageOptions) {
        bindPetNameWithFormat(ownerId, "", nameView, imageView, imageOptions);
    }

    public static void bindPetNameWithFormat(int ownerId, String format, TextView nameView, RecyclingImageView imageView, ImageOptions imageOptions) {
        // The name and image are applied in the PetInfoCache callback, which runs at once for a
        // cached pet and on the UI thread after a server load.
        PetInfoCache.getPetInfo(ownerId, info -> applyPetNameAndImage(format, nameView, imageView, imageOptions, info));
    }


    private static void applyPetNameAndImage(String format, TextView nameView, RecyclingImageView imageView, ImageOptions imageOptions, PetInfo info) {
        if (info != null) {
            String petName = info.getPetName();
            // A non-empty format gets the name as its only argument, e.g. "[%s]" with the name
            // Kiwi shows "[Kiwi]"; with no record, the name view is cleared and the image is left
            // untouched.
            if (!TextUtils.isEmpty(format)) {
                petName = String.format(format, info.getPetName());
            }
            nameView.setText(petName);
            applyPetImage(imageView, imageOptions, info);
        } else {
            nameView.setText("");
        }
    }


    public static void bindPetImage(int ownerId, RecyclingImageView imageView) {
        bindPetImageWithOptions(ownerId, imageView, defaultPetImageOptions());
    }

    public static void bindPetImageWithOptions(int ownerId, RecyclingImageView imageView, ImageOptions imageOptions) {
        PetInfoCache.getPetInfo(ownerId, info -> applyPetImage(imageView, imageOptions, info));
    }

    private static void applyPetImage(RecyclingImageView imageView, ImageOptions imageOptions, PetInfo info) {
        showPetImageWithOptions(info, imageView, imageOptions);
    }


    public static void showPetImage(PetInfo info, RecyclingImageView imageView) {
        showPetImageWithOptions(info, imageView, defaultPetImageOptions());
    }

    public static void showPetImageWithOptions(PetInfo info, RecyclingImageView imageView, ImageOptions imageOptions) {
        if (info != null) {
            // The image URL is built from pet type and grade level only, so pets sharing both show
            // the same image; null info leaves the view unchanged.
            String imageUrl = PetApi.buildPetUrlType1(info.getPetType(), info.getGradeLevel());
            loadUrlImage(imageView, imageUrl, imageOptions);
        }
    }

    public static void loadUrlImage(RecyclingImageView imageView, String url, ImageOptions imageOptions) {
        // A null view or an empty URL is ignored, so the view keeps whatever it showed.
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        imageView.setController(FrescoHelper.convertOption(imageView, uri, imageOptions).build());
    }


    public static void loadDefaultUrlImage(RecyclingImageView imageView, String url) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        ImageOptions.Builder optionBuilder = new ImageOptions.Builder();
        optionBuilder.isRounded(false);
        optionBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        optionBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageView.setController(FrescoHelper.convertOption(imageView, uri, optionBuilder.build()).build());
    }


    /**
     * Rounded corners, with one fallback drawable for both loading and failure;
     * loadDefaultUrlImage uses the same drawables without rounding.
     */
    public static ImageOptions defaultPetImageOptions() {
        ImageOptions.Builder optionBuilder = new ImageOptions.Builder();
        optionBuilder.isRounded(true);//圆角
        optionBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        optionBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        return optionBuilder.build();
    }


    private static void clearPetCacheAsync(int petType, int petGrade) {
        Dispatcher.runOnCommonThread(() -> clearPetCache(petType, petGrade));
    }

    private static void clearPetCache(int petType, int petGrade) {
        // Evicts the three Fresco URL variants built for this type and grade, so the next load
        // cannot reuse the old images.
        Uri url1 = Uri.parse(PetApi.buildPetUrlType1(petType, petGrade));
        Fresco.getImagePipeline().evictFromCache(url1);
        Uri url2 = Uri.parse(PetApi.buildPetUrlType2(petType, petGrade));
        Fresco.getImagePipeline().evictFromCache(url2);
        Uri url5 = Uri.parse(PetApi.buildPetUrlType5(petType, petGrade));
        Fresco.getImagePipeline().evictFromCache(url5);
        StorageUtil.deleteFile(getBeckonSvgPath(petType, petGrade));
        StorageUtil.deleteFile(getGiveSvgPath(petType, petGrade));
    }


    public static void loadNonRoundedImage(String imgFilePath, RecyclingImageView imageView) {
        if (TextUtils.isEmpty(imgFilePath) || imageView == null) {
            return;
        }
        ImageOptions.Builder optionsBuilder = new ImageOptions.Builder();
        optionsBuilder.isRounded(false);
        Uri uri = toFileUri(imgFilePath);
        imageView.setController(FrescoHelper.convertOption(imageView, uri, optionsBuilder.build()).build());
    }

    public static Uri toFileUri(String filePath) {
        return Uri.parse("file://" + filePath);
    }


    public static String getPetDir(int petType) {
        return PathUtil.getRootDir() + "/" + petType;
    }

    /**
     * Layout under the root: rootDir/<key>/config.json describes a package, and
     * rootDir/<key>/files/<name> holds its files.
     */
    public static String getConfigPath(int petType, int petGrade) {
        return getPetResDir(petType, petGrade) + "/config.json";
    }

    public static String getPetFilePath(int petType, int petGrade, String fileName) {
        return getPetResDir(petType, petGrade) + "/files/" + fileName;
    }

    public static String getPetResDir(int petType, int petGrade) {
        return PathUtil.getRootDir() + "/" + getPetResKey(petType, petGrade);
    }

    public static String newZipPath() {
        // Names the zip by the current time in milliseconds, so calls in different milliseconds
        // get distinct paths.
        return PathUtil.getRootDir() + "/" + System.currentTimeMillis() + ".zip";
    }

    public static String getBeckonSvgPath(int petType, int petGrade) {
        return PathUtil.getRootDir() + "/pet_svg_beckon_" + petType + "_" + petGrade + ".svga";
    }

    public static String getGiveSvgPath(int petType, int petGrade) {
        return PathUtil.getRootDir() + "/pet_svg_give_" + petType + "_" + petGrade + ".svga";
    }


    public static int getPetResKey(int petType, int petGrade) {
        // Packs type and grade into one int, e.g. type 12 grade 3 gives 120003. Pairs get distinct
        // keys only while grade stays in 0..9999, and a type above 214748 overflows int.
        return petType * 10000 + petGrade;
    }


    /**
     * 异步回调
     */
    public interface ResultCallback<T> {

        void onComplete(T result);
    }
}
