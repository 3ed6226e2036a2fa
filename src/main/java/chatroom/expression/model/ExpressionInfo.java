package chatroom.expression.model;


public class ExpressionInfo {

    private int id;
    private String name;
    private int type;
    private int validTime;
    private int weight;

    public ExpressionInfo() {
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setType(int value) {
        this.type = value;
    }

    public void setValidTime(int value) {
        this.validTime = value;
    }

    public void setWeight(int value) {
        this.weight = value;
    }

}
