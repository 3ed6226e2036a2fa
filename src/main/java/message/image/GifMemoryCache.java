package message.image;

public class GifMemoryCache {
}
