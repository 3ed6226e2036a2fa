package chatroom.core.model;

import java.util.ArrayList;
import java.util.List;


public class TopicLabelGroup {

    private ArrayList<Integer> p2;
    private String titleLabelName;
    private int labelId;
    private List labelIds;

    public TopicLabelGroup() {
    }

    public TopicLabelGroup(int labelId, String titleLabelName, ArrayList<Integer> p2) {
        this.labelId = labelId;
        this.titleLabelName = titleLabelName;
        this.p2 = p2;
    }

    public List getLabelIds() {
        return labelIds;
    }

}
