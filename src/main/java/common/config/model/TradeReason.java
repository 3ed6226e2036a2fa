/*
 * Pairs a trade reason code with its description, both fixed at construction. getId and getReason
 * return the same two fields as getCode and getDescription.
 */
package common.config.model;

/**
 * A trade reason: its code and its description.
 */
public class TradeReason {
    private int code;
    private String description;

    public TradeReason(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public int getId() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getReason() {
        return description;
    }
}
