/*
 * Collects picker options as key-value extras in a Bundle through chained setters, then packs them
 * into an Intent aimed at PhotoPickerUI and starts it for a result. builder() returns a fresh
 * builder, and each setter returns that same builder so calls chain. Many setters are alternative
 * names that forward to one base setter, so when two calls write the same key, the later one wins.
 * Options reach the launched screen only when createIntent copies the bundle into the intent,
 * which start and startForResult both do.
 */
package common.gallery_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class PhotoPicker {
    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        /**
         * Holds every option until createIntent; setters called after that do not change an intent
         * already returned.
         */
        private Bundle extras = new Bundle();
        /**
         * One Intent per builder: createIntent sets its target class and merges the current extras
         * on every call, then returns this same object.
         */
        private Intent intent = new Intent();

        public void start(Activity activity) {
            // Uses the fixed request code 20088, which the calling activity's onActivityResult
            // must compare against.
            startForResult(activity, 20088);
        }

        public void startForResult(Activity activity, int requestCode) {
            activity.startActivityForResult(createIntent(activity), requestCode);
        }

        public Intent createIntent(Context context) {
            intent.setClass(context, PhotoPickerUI.class);
            // putExtras copies the bundle's current entries into the intent at the moment of the
            // call.
            intent.putExtras(extras);
            return intent;
        }

        public PhotoPickerBuilder setMaxSelectionCount(int count) {
            extras.putInt("PhotoPickerUI_Max_Selection_Count", count);
            return this;
        }

        public PhotoPickerBuilder setPathList(ArrayList<String> list) {
            // Bundle accepts a null list and stores null under the key.
            extras.putStringArrayList("PhotoPickerUI_Path_List", list);
            return this;
        }

        public PhotoPickerBuilder setShowSelectionCount(boolean isShow) {
            extras.putBoolean("PhotoPickerUI_Is_Show_Selection_Count", isShow);
            return this;
        }

        /**
         * 是否显示裁剪
         */
        @Deprecated
        public PhotoPickerBuilder setShowSelectionCrop(boolean isShowCrop) {
            extras.putBoolean("PhotoPickerUI_Is_Show_Selection_Crop", isShowCrop);
            return this;
        }

        /**
         * @param outputPath 裁剪后输出图片路径
         * @param maxRect    最大的输出图片尺寸
         * @param aspectRect 裁剪比例
         */
        public PhotoPickerBuilder setCropWithAspect(Uri outputPath, Rect maxRect, Rect aspectRect) {
            // Turns crop on and stores the output path, size limit and aspect; crop_as_square is
            // forced to false whatever the shapes of the rects.
            extras.putBoolean("PhotoPickerUI_Is_Show_Selection_Crop", true);
            extras.putParcelable("PhotoPickerUI_crop_output_path", outputPath);
            extras.putParcelable("PhotoPickerUI_crop_with_max_size", maxRect);
            extras.putParcelable("PhotoPickerUI_crop_with_aspect_size", aspectRect);
            extras.putBoolean("PhotoPickerUI_crop_as_square", false);
            return this;
        }

        /**
         * @param outputPath 裁剪后输出图片路径
         * @param maxRect    最大的输出图片尺寸，宽高相等时按正方形裁剪
         */
        public PhotoPickerBuilder setCropWithSize(Uri outputPath, Rect maxRect) {
            // Unlike setCropWithAspect, this leaves any aspect rect stored earlier in place. It
            // marks a square crop only when width equals height, so Rect(0, 0, 480, 300) compares
            // 480 with 300 and stores false.
            extras.putBoolean("PhotoPickerUI_Is_Show_Selection_Crop", true);
            extras.putParcelable("PhotoPickerUI_crop_output_path", outputPath);
            extras.putParcelable("PhotoPickerUI_crop_with_max_size", maxRect);
            extras.putBoolean("PhotoPickerUI_crop_as_square", maxRect.width() == maxRect.height());
            return this;
        }

        /**
         * @param outputPath 裁剪后输出图片路径
         */
        public PhotoPickerBuilder setCrop(Uri outputPath) {
            // The default 480 by 480 limit has equal sides, so the square crop flag is stored as
            // true.
            return setCropWithSize(outputPath, new Rect(0, 0, 480, 480));
        }

        public PhotoPickerBuilder setSharingVideo(boolean isSharingVideo) {
            extras.putBoolean("is_sharing_video", isSharingVideo);
            return this;
        }

        public PhotoPickerBuilder setSupportGif(boolean supportGif) {
            extras.putBoolean("support_gif", supportGif);
            return this;
        }

        public PhotoPickerBuilder setTopRightButtonText(String text) {
            extras.putString("top_right_btn_text", text);
            return this;
        }

        // The forms below are the ones that the callers use; each sets one of the extras above.

        public PhotoPickerBuilder setMaxCount(int count) {
            return setMaxSelectionCount(count);
        }

        public PhotoPickerBuilder setPhotoCount(int count) {
            return setMaxSelectionCount(count);
        }

        public PhotoPickerBuilder maxCount(int count) {
            return setMaxSelectionCount(count);
        }

        /** One picture at most unless multi-select is on. */
        public PhotoPickerBuilder setMultiSelect(boolean multiSelect) {
            // false stores a maximum of 1; true writes nothing, leaving any count set earlier.
            if (!multiSelect)
                setMaxSelectionCount(1);
            return this;
        }

        public PhotoPickerBuilder setSingleChoice(boolean singleChoice) {
            // Inverted, so setSingleChoice(true) equals setMultiSelect(false), which is a maximum
            // of 1.
            return setMultiSelect(!singleChoice);
        }

        public PhotoPickerBuilder setSelected(ArrayList<String> paths) {
            return setPathList(paths);
        }

        public PhotoPickerBuilder setSelectedPaths(ArrayList<String> paths) {
            return setPathList(paths);
        }

        public PhotoPickerBuilder setSelectedPhotos(ArrayList<String> paths) {
            return setPathList(paths);
        }

        public PhotoPickerBuilder setSelectedList(ArrayList<String> paths) {
            return setPathList(paths);
        }

        public PhotoPickerBuilder selectPaths(ArrayList<String> paths) {
            return setPathList(paths);
        }

        public PhotoPickerBuilder setConfirmText(String text) {
            return setTopRightButtonText(text);
        }

        public PhotoPickerBuilder setShowGif(boolean showGif) {
            return setSupportGif(showGif);
        }

        public PhotoPickerBuilder setGifEnabled(boolean gifEnabled) {
            return setSupportGif(gifEnabled);
        }

        public PhotoPickerBuilder setShowVideo(boolean showVideo) {
            extras.putBoolean("support_video", showVideo);
            return this;
        }

        public PhotoPickerBuilder setCrop(boolean crop) {
            // These three boolean forms reach the deprecated setShowSelectionCrop, which toggles
            // only the crop flag and stores no output path or size.
            return setShowSelectionCrop(crop);
        }

        public PhotoPickerBuilder setCropEnabled(boolean crop) {
            return setShowSelectionCrop(crop);
        }

        public PhotoPickerBuilder crop(boolean crop) {
            return setShowSelectionCrop(crop);
        }

        /**
         * Overload chosen by argument types: the Uri-only setCrop applies the 480 square default,
         * while this one uses the given rects.
         */
        public PhotoPickerBuilder setCrop(Uri outputPath, Rect maxRect, Rect aspectRect) {
            return setCropWithAspect(outputPath, maxRect, aspectRect);
        }

        public PhotoPickerBuilder setCropUri(Uri outputPath) {
            // Enables crop with the 480 by 480 square default, not just an output path;
            // setOutputUri stores the path without turning crop on.
            return setCrop(outputPath);
        }

        /** Where the picked picture is written. */
        public PhotoPickerBuilder setOutputUri(Uri outputPath) {
            // Writes the same key as the crop setters, so calling it after a crop setter replaces
            // that setter's output path.
            extras.putParcelable("PhotoPickerUI_crop_output_path", outputPath);
            return this;
        }

        public PhotoPickerBuilder output(Uri outputPath) {
            return setOutputUri(outputPath);
        }

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            extras.putBoolean("show_camera", showCamera);
            return this;
        }

        public PhotoPickerBuilder setCameraEnabled(boolean cameraEnabled) {
            return setShowCamera(cameraEnabled);
        }

        public PhotoPickerBuilder setOriginalEnabled(boolean originalEnabled) {
            extras.putBoolean("original_enabled", originalEnabled);
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            extras.putBoolean("preview_enabled", previewEnabled);
            return this;
        }
    }
}
