/*
 * Holds a title label's id and name with its child label ids. The given list is kept, not copied,
 * and shared through getLabelIds.
 */
package chatroom.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of room topic labels under a title label.
 */
public class TopicLabelGroup {
    private final int labelId;
    private final String titleLabelName;
    private final List<Integer> labelIds;

    public TopicLabelGroup(int labelId, String titleLabelName, ArrayList<Integer> labelIds) {
        this.labelId = labelId;
        this.titleLabelName = titleLabelName;
        // A null list becomes a new empty list, so getLabelIds never returns null.
        this.labelIds = labelIds == null ? new ArrayList<>() : labelIds;
    }

    public int getLabelId() {
        return labelId;
    }

    public String getTitleLabelName() {
        return titleLabelName;
    }

    public List<Integer> getLabelIds() {
        return labelIds;
    }
}
