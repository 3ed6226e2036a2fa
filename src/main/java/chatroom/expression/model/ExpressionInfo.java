/*
 * Holder for one entry of the server's expression list; ExpressionManager wraps each one in an
 * ExpressionItem.
 */
package chatroom.expression.model;

/**
 * An expression of the server's expression list.
 */
public class ExpressionInfo {
    private int id;
    private String name = "";
    private int type;
    private int validTime;
    private int weight;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Null becomes an empty string, so getName never returns null; the int fields stay 0 until
        // set.
        this.name = name == null ? "" : name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValidTime() {
        return validTime;
    }

    public void setValidTime(int validTime) {
        this.validTime = validTime;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
