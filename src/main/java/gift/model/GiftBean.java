/*
 * Plain holder for one gift type, keyed by an id fixed at construction. The name, price, charm,
 * point, unit and type fields start at zero or null until their setters are called.
 */
package gift.model;

/**
 * 礼物类型
 */
public class GiftBean {
    private int id;
    private String name;
    private int price;
    private int charm;
    private int point;
    private String unit;
    /**
     * The type id and the type name are set separately, so nothing here keeps them matched.
     */
    private int typeId;
    private String typeName;

    public GiftBean(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCharm() {
        return charm;
    }

    public void setCharm(int charm) {
        this.charm = charm;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
