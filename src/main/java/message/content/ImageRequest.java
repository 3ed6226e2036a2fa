package message.content;

/** A request for a server image of a kind (such as "logo") and an id. */
public class ImageRequest {

    private final String kind;
    private final int id;

    public ImageRequest(String kind, int id) {
        this.kind = kind;
        this.id = id;
    }

    public String getKind() {
        return kind;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return kind + "_" + id;
    }
}
