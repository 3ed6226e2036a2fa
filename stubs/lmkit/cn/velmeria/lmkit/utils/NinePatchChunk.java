// Stand-in for the maker's utility kit (cn.velmeria.lmkit): reads the padding out of a bitmap's nine-patch chunk
// (the serialized form that Bitmap.getNinePatchChunk returns).
package cn.velmeria.lmkit.utils;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {
    public final Rect mPadding = new Rect();

    /** The chunk's padding, or null when the bytes are not a chunk. */
    public static NinePatchChunk deserialize(byte[] data) {
        if (data == null || data.length < 32) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        if (buffer.get() == 0) {
            return null;
        }
        buffer.get(); // number of x divs
        buffer.get(); // number of y divs
        buffer.get(); // number of colours
        buffer.getInt(); // offset of the x divs
        buffer.getInt(); // offset of the y divs
        NinePatchChunk chunk = new NinePatchChunk();
        chunk.mPadding.left = buffer.getInt();
        chunk.mPadding.right = buffer.getInt();
        chunk.mPadding.top = buffer.getInt();
        chunk.mPadding.bottom = buffer.getInt();
        return chunk;
    }
}
