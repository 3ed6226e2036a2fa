package message.image;

public class MemoryImageCache {
}
