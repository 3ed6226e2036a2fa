/*
 * Mutable holder with no logic: each getter returns what the constructor or the matching setter
 * last stored.
 */
package ornament.model.fly;

/**
 * 装扮分类: the ornament type, its name and its sort weight.
 */
public class CategoryInfo {
    private int type;
    private String name;
    private int weight;

    /**
     * Leaves type and weight at 0 and name null until the setters run.
     */
    public CategoryInfo() {
    }

    public CategoryInfo(int type, String name, int weight) {
        this.type = type;
        this.name = name;
        this.weight = weight;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
