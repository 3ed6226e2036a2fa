/*
 * A plain Ornament filled in through setters, for shop items whose values are set from outside.
 * Installed and purchased status come from OrnamentManager by type and id. getState first derives
 * 0 from a zero tier or 1 from a zero unlock price, and only then returns the stored state.
 * Selection changes and notifications reach the listener when one is set.
 */
package ornament.model.fly;

import java.util.ArrayList;
import java.util.List;

import common.settings.UserSettings;

import ornament.core.OrnamentManager;
import ornament.model.OrnamentIcon;
import ornament.model.OrnamentListener;

public class ShopOrnament extends BaseOrnament {

    /**
     * getRarity returns this field, and setCategory writes it.
     */
    private int category;
    /**
     * Written by setUnlockPrice and by setRemaining; a zero value makes getState report 1.
     */
    private int unlockPrice;
    /**
     * Written by setTier and by setTotalPrice; a zero value makes getState report 0.
     */
    private int tier;
    private int type;
    private int price;
    private int id;
    private int discount;
    private long basePrice;
    private int sortGroup;
    private int rank;
    private int state;
    private boolean selected = false;
    private String unlockText;
    private boolean special = false;
    private OrnamentListener listener;
    private boolean usable;
    private String description;
    /**
     * The same list object is returned by getRanks on every call.
     */
    private List<OrnamentRank> ranks = new ArrayList<>();
    /**
     * The user a room entrance effect belongs to.
     */
    private int userId;

    public ShopOrnament() {
        // State starts at 1.
        this.state = 1;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getRarity() {
        return category;
    }

    @Override
    public long getPrice() {
        return price;
    }

    @Override
    public int getTier() {
        return tier;
    }

    @Override
    public long getOriginalPrice() {
        // Prefers the expire time of the matching OrnamentIcon held by OrnamentManager and falls
        // back to basePrice.
        OrnamentIcon ornamentIcon = OrnamentManager.getOrnament(getType(),getId());
        if(ornamentIcon != null) {
            return ornamentIcon.getExpireTime();

        }
        return basePrice;
    }

    @Override
    public long getBasePrice() {
        return basePrice;
    }

    @Override
    public int getUnlockPrice() {
        return unlockPrice;
    }

    @Override
    public int getSortGroup() {
        return sortGroup;
    }

    @Override
    public int getDiscount() {
        return discount;
    }

    @Override
    public String getUnlockText() {
        return unlockText;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean isInstalled() {
        return OrnamentManager.getOrnament(getType(), getId()) != null;
    }

    @Override
    public boolean isPurchased() {
        return OrnamentManager.getPendingOrnament(getType(), getId()) != null;
    }

    @Override
    public boolean isUpgradable() {
        // Rarity 2 compares the price with the online minutes, and rarity 3 compares it with the
        // wealth. For example, rarity 3 with price 1000 and wealth 1500 gives true. Every other
        // rarity gives false.
        int rarity = getRarity();
        if (rarity == 2) {
            return getPrice() < OrnamentManager.getOnlineMinutes();
        }
        if (getRarity() == 3) {
            return getPrice() < OrnamentManager.getWealth();
        }

        return false;
    }

    @Override
    public void setAmount(long amount) {
        // Also changes the fallback that getOriginalPrice returns when OrnamentManager has no icon
        // for this ornament.
        basePrice = amount;
    }

    @Override
    public void setTotalPrice(long price) {
        // The cast to int wraps values outside the int range. setRemaining below narrows the same
        // way.
        tier = (int)price;
    }

    @Override
    public void setRemaining(long seconds) {
        unlockPrice = (int)seconds;
    }

    @Override
    public void setState(int position) {
        state = position;
    }

    @Override
    public int getState() {
        // A zero tier wins over everything else, then a zero unlock price gives 1. For example,
        // tier 2, unlock price 0 and stored state 3 gives 1.
        if (getTier() == 0) {
            return 0;
        }

        if (getUnlockPrice() == 0) {
            return 1;
        }

        return state;
    }

    @Override
    public void notifyChanged() {
        if (listener != null) {
            listener.onOrnamentChanged(this);
        }
    }

    @Override
    public boolean isUsable() {
        // Usable only while UserSettings has no visited mark for this id and the usable flag is
        // set.
        return !UserSettings.isVisitedOrnament(getId()) && usable;
    }

    @Override
    public boolean isSpecial() {
        return special;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public List<OrnamentRank> getRanks() {
        return ranks;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        if (listener != null) {
            listener.onSelectedChanged(selected);
        }
    }

    public void setSortGroup(int mSortGroup) {
        this.sortGroup = mSortGroup;
    }

    public void setUnlockText(String unlockText) {
        this.unlockText = unlockText;
    }

    public void setDescription(String mDescription) {
        this.description = mDescription;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setTier(int tier) {
        this.tier = tier;
        // A zero tier also stores state 0, so a later non-zero tier leaves the state at 0 until
        // setState changes it.
        if (tier == 0) {
            this.state = 0;
        }

    }

    public void setUnlockPrice(int unlockPrice) {
        this.unlockPrice = unlockPrice;
        // A zero unlock price stores state 1. setRemaining(0) skips this step, although getState
        // still reports 1 while the value is 0.
        if (unlockPrice == 0) {
            this.state = 1;
        }

    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    @Override
    public String toString() {
        return "Ornament{" +
                "mOrnamentId=" + id +
                ", mOrnamentType=" + type +
                '}';
    }
}
