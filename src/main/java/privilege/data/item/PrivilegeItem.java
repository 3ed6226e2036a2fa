/*
 * Holds one privilege record as a mutable bean. It covers id and name, display data (picture,
 * color, description, subtitle), begin, end, insert and valid times, a purchase window, price,
 * ownership and use flags, ordering fields and a list of OrnamentRank rewards. Most fields have a
 * getter and a setter. However, used, owned, timeLimited, showType and insertTime can be set but
 * are read back only through toString, and payType and price have no accessor at all. The copy
 * constructor builds a new item field by field from an existing one.
 */
package privilege.data.item;

import java.util.ArrayList;
import java.util.List;

import ornament.model.fly.OrnamentRank;

/**
 * 特权信息实体
 */

public class PrivilegeItem {

    private int id;
    private String name;
    private String picture;
    private String color;
    private long insertTime;
    private long beginTime;
    private long endTime;
    private long validTime;
    private int price;
    private boolean used = false;
    private boolean owned = false;
    private boolean timeLimited = false;
    /**
     * Defaults for a new item: type and showType are 1, payType is -1, available is 0 and both
     * purchase-window bounds are 0.
     */
    private int type = 1;
    private int payType = -1;
    private int available = 0;
    private long buyBegin = 0;
    private long buyEnd = 0;
    //显示类型
    private int showType = 1;
    private String desc;// 特权描述
    private String subtitle;// 副标题
    private int timeLeft = 0;
    private int priority;// 优先级
    private int category;// 分类
    private int rank;
    private boolean selected;

    /**
     * Each instance starts with its own empty list. There is no setter, so rewards are added
     * through the list returned by getRewards.
     */
    private List<OrnamentRank> rewards = new ArrayList<>();

    public PrivilegeItem() {
    }

    /**
     * Assigns fields one by one from item. The new item keeps its own freshly created reward list
     * instead of sharing item's. A null item throws NullPointerException on the first field
     * access.
     */
    public PrivilegeItem(PrivilegeItem item) {
        id = item.id;
        available = item.available;
        beginTime = item.beginTime;
        buyBegin = item.buyBegin;
        buyEnd = item.buyEnd;
        color = item.color;
        endTime = item.endTime;
        insertTime = item.insertTime;
        owned = item.owned;
        timeLimited = item.timeLimited;
        used = item.used;
        validTime = item.validTime;
        name = item.name;
        payType = item.payType;
        picture = item.picture;
        price = item.price;
        showType = item.showType;
        type = item.type;
        timeLeft = item.timeLeft;
        priority = item.priority;
        category = item.category;
        rank = item.rank;

    }

    /**
     * Returns the live list, so changes made by callers show up in this item.
     */
    public List<OrnamentRank> getRewards() {
        return rewards;
    }

    public long getBuyEnd() {
        return buyEnd;
    }

    public void setBuyEnd(long buyEnd) {
        this.buyEnd = buyEnd;
    }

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
        this.name = name;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public long getValidTime() {
        return validTime;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setTimeLimited(boolean timeLimited) {
        this.timeLimited = timeLimited;
    }

    public long getBuyBegin() {
        return buyBegin;
    }

    public void setBuyBegin(long buyBegin) {
        this.buyBegin = buyBegin;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public String toString() {
        // One-line label and value dump for logging. Labels ishave, isTimelimit, isuse and
        // mpaytype stand for owned, timeLimited, used and payType.
        return  "id " + id + " available " + available + " beginTime " + beginTime + " endTime " + endTime
                + " buybegin " + buyBegin + " buyend " + buyEnd + " color " + color + " insert " + insertTime
                + " ishave " + owned + " isTimelimit " + timeLimited + " isuse " + used + " name " + name
                + " mpaytype " + payType + " picture " + picture + " price " + price + " showType " + showType
                + " type " + type + " timeLeft " + timeLeft;
    }
}
