/*
 * Plain holder for one recent message's numeric id and text.
 */
package chatroom.cache.model;

public class MessageEntry {

    private int entryId;

    private String entryText;

    public MessageEntry() {
        //empty
    }

    public MessageEntry(int id, String text) {
        this.entryId = id;
        this.entryText = text;
    }
}
