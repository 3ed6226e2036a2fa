package com.torvedor.imageeditelib.view;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvedor.imageeditelib.core.callback.EditCallback;
import com.torvedor.imageeditelib.model.EditSource;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the image editor kit's editing screen (the kit is not to be had here). Its editing
 * tools are not rebuilt: it shows each source picture as decoded by BitmapFactory, with Cancel
 * (tells onCancel) and Save (writes each picture as JPEG to its destination file, then tells
 * onSaveComplete; a picture that cannot be read or written is told through onMessage).
 */
public class ImageEditFragment extends Fragment {
    private final List<EditSource> sources = new ArrayList<>();
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private EditCallback editCallback;

    public static ImageEditFragment newInstance(List<EditSource> sources, boolean singleMode) {
        ImageEditFragment fragment = new ImageEditFragment();
        fragment.sources.addAll(sources);
        return fragment;
    }

    public void setEditCallback(EditCallback callback) {
        editCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        bitmaps.clear();
        for (EditSource source : sources) {
            Bitmap bitmap = decode(source);
            bitmaps.add(bitmap);
            ImageView image = new ImageView(inflater.getContext());
            image.setAdjustViewBounds(true);
            image.setImageBitmap(bitmap);
            root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        LinearLayout buttons = new LinearLayout(inflater.getContext());
        buttons.setGravity(Gravity.CENTER);
        Button cancel = new Button(inflater.getContext());
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            if (editCallback != null) {
                editCallback.onCancel();
            }
        });
        Button save = new Button(inflater.getContext());
        save.setText("Save");
        save.setOnClickListener(v -> save());
        buttons.addView(cancel);
        buttons.addView(save);
        root.addView(buttons);
        return root;
    }

    private Bitmap decode(EditSource source) {
        try (InputStream in = getActivity().getContentResolver().openInputStream(source.getSrcUri())) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            String path = source.getSrcUri().getPath();
            return path == null || !new java.io.File(path).isFile() ? null : BitmapFactory.decodeFile(path);
        }
    }

    private void save() {
        List<Bitmap> saved = new ArrayList<>();
        for (int i = 0; i < sources.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            if (bitmap == null) {
                message("cannot read " + sources.get(i).getSrcUri());
                return;
            }
            try (FileOutputStream out = new FileOutputStream(sources.get(i).getDstPath())) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                saved.add(bitmap);
            } catch (Exception e) {
                message("cannot save " + sources.get(i).getDstPath());
                return;
            }
        }
        if (editCallback != null) {
            editCallback.onSaveComplete(saved);
        }
    }

    private void message(String text) {
        if (editCallback != null) {
            editCallback.onMessage(text);
        }
    }
}
