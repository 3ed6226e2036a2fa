package common.model;

/**
 * The result of building an invitation: the link to share.
 */
public class InviteResult {
    private String link;

    public InviteResult(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
