/*
 * Holds a pet type's name and tips, filled through setters and addTip.
 */
package common.config.model;

/**
 * The profile tips of a pet type.
 */
public class PetProfileTips {
    private int type;
    private String name;
    private java.util.List<PetTip> tips;

    public PetProfileTips() {
        // Starting with an empty list lets addTip work before any other call; tips keep the order
        // they were added in.
        this.tips = new java.util.ArrayList<>();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addTip(PetTip tip) {
        tips.add(tip);
    }
}
