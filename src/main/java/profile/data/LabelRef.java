/*
 * A serializable pair of category tag and label name, which is the part of a label that
 * LabelInfo(LabelRef) copies.
 */
package profile.data;

import java.io.Serializable;

public class LabelRef implements Serializable {
    private String categoryTag;
    private String labelName;

    public String getCategoryTag() {
        return categoryTag;
    }

    public void setCategoryTag(String categoryTag) {
        this.categoryTag = categoryTag;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }
}
