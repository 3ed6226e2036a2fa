/*
 * Label model for the label screens, holding category tag, label tag, title, name, background
 * colour and a selected flag. It can be built empty or from a LabelRef. The colour comes from
 * LabelManager by category tag. Equality depends on the label name alone, so list lookups such as
 * contains match labels by name.
 */
package profile.data;

import android.text.TextUtils;

import profile.label2.LabelManager;

public class LabelInfo {
    private boolean selected = false;
    private String categoryTag;            //标签组（模块）标识
    private String labelTag;            //标签id
    private String labelTitle;            //标签标题
    private String labelName;    //标签名称
    private int labelBgColor;

    /**
     * Strings start empty and the background colour starts at -1.
     */
    public LabelInfo() {
        categoryTag = "";
        labelTag = "";
        labelTitle = "";
        labelName = "";
        labelBgColor = -1;
    }

    /**
     * Only category tag and name are copied, so labelTag and labelTitle stay null and labelBgColor
     * is 0, unlike the no-argument constructor.
     */
    public LabelInfo(LabelRef ref){
        this.categoryTag = ref.getCategoryTag();
        this.labelName = ref.getLabelName();
    }

    public String getCategoryTag() {
        return categoryTag;
    }

    /**
     * Returns 0 when the tag is not a decimal integer; a null tag also throws
     * NumberFormatException inside Integer.valueOf and ends up as 0.
     */
    public int getCategoryId() {
        int categoryId = 0;
        try {
            categoryId = Integer.valueOf(categoryTag);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return categoryId;
    }

    public void setCategoryTag(String categoryTag) {
        this.categoryTag = categoryTag;
    }

    /**
     * A null or empty tag is replaced by "0" and stored, so later reads return "0" too.
     */
    public String getLabelTag() {
        if (TextUtils.isEmpty(labelTag)) {
            labelTag = "0";
        }
        return labelTag;
    }

    public void setLabelTag(String labelTag) {
        this.labelTag = labelTag;
    }

    public void setLabelTitle(String labelTitle) {
        this.labelTitle = labelTitle;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public int getCategoryColor(){
        return LabelManager.getLabelColor(categoryTag);
    }

    /**
     * Maps the boolean to 1 or 0.
     */
    public int getSelectedFlag() {
        return selected ? 1 : 0;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Only labelName is compared; category, tag and selection are ignored, so two labels in
     * different categories with the same name are equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean mark = false;
        if (obj instanceof LabelInfo){
            LabelInfo info = (LabelInfo) obj;
            if (info.getLabelName().equals(labelName))
                mark = true;
        }

        return mark;
    }

    @Override
    public String toString() {
        return "LabelInfo{" +
                "mCategoryTag='" + categoryTag + '\'' +
                ", mLabelTag='" + labelTag + '\'' +
                ", mLabelTitle='" + labelTitle + '\'' +
                ", mLabelName='" + labelName + '\'' +
                ", mLabelBgColor=" + labelBgColor +
                '}';
    }
}
