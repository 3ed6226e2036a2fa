/*
 * Base of every message payload: a type tag fixed by the subclass constructor, a sequence number,
 * and the two JSON conversions that each subclass supplies.
 */
package message.content;

public abstract class MessageData {

    private int seq;
    private int type;

    public MessageData(int type){
        this.type = type;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public final int getType(){
        return type;
    }

    public abstract String toJson();

    public abstract void parse(String data);
}
