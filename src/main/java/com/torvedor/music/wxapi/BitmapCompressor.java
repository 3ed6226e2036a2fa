/*
 * Encodes a bitmap as JPEG, lowering quality until the bytes fit in 32 KB, and can recycle the
 * bitmap afterwards.
 */
package com.torvedor.music.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor {
    /**
     * 压缩指定的图片，返回一字节数组
     * @param bitmap 需要准备压缩的图片
     * @param needRecycled 是否同时回收图片的内存
     * @return bitmap经过压缩后得到的字节数组。若为空则返回null
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean needRecycled) {
        if (bitmap == null)
            return null;

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        // Quality tries 100, 96, … down to 4, at most 25 passes. Reset discards the previous
        // attempt, and if quality 4 still exceeds 32768 bytes, that output is returned anyway.
        do {
            output.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
            quality -= 4;
        } while (output.size() > 32 * 1024 && quality > 0);

        if (needRecycled)
            bitmap.recycle();

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
