/*
 * Privilege record carrying a description, an integer type and a string payload, built on
 * MessageData with the fixed argument 21. JSON conversion does nothing: toJson returns an empty
 * string and parse ignores its input.
 */
package privilege.model;

import message.content.MessageData;

/**
 * 特权item
 */

public class PrivilegeItem extends MessageData {
    private String description;
    private int type;
    private String data;

    public PrivilegeItem() {
        super(21);
    }

    public int getPrivilegeType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Reads the payload as an int id and returns 0 when it is null or not a valid integer. For
     * example, "42" gives 42 and "abc" gives 0.
     */
    public int getDataId() {
        try {
            return Integer.parseInt(data);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toJson() {
        return "";
    }

    @Override
    public void parse(String json) {
    }

    /**
     * Equality compares type, data and description. List.remove in PrivilegeManager relies on it
     * to find the item to drop.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof PrivilegeItem) {
            PrivilegeItem item = (PrivilegeItem) o;
            return type == item.getPrivilegeType() && data.equals(item.getData()) && description.equals
                    (item.getDescription());
        }
        return false;
    }

    @Override
    public String toString() {
        return "description " + description + " type " + type + " data " + data;
    }
}
