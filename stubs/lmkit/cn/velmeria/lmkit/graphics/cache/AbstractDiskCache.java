// Stand-in for the maker's utility kit (cn.velmeria.lmkit): the disk level of an ImageCache; a subclass keeps the
// bitmaps in files.
package cn.velmeria.lmkit.graphics.cache;

public abstract class AbstractDiskCache extends AbstractCache {
}
