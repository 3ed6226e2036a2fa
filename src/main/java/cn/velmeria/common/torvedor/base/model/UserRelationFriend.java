package cn.velmeria.common.torvedor.base.model;

/**
 * A relation the user has set with a friend (type and remark).
 */
public class UserRelationFriend {
    private int relationId;
    private int relationType;
    private String relationRemark;

    public int getRelationId() {
        return relationId;
    }

    public void setRelationId(int relationId) {
        this.relationId = relationId;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public String getRelationRemark() {
        return relationRemark;
    }

    public void setRelationRemark(String relationRemark) {
        this.relationRemark = relationRemark;
    }

    /**
     * One relation per friend: equal when the friend ids are.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof UserRelationFriend && ((UserRelationFriend) o).relationId == relationId;
    }

    @Override
    public int hashCode() {
        return relationId;
    }
}
