/*
 * Presents a PrivilegeItem through the Ornament interface as a chat-bubble ornament with the fixed
 * type 10000. Most getters read, and most setters write, differently named PrivilegeItem fields.
 * The installed and purchased flags come from asking OrnamentManager about this type and id. Once
 * the item's end time has passed, the id drops to 0, which keeps the ornament out of OrnamentSet
 * and changes every lookup keyed by it. Selection and state are stored in this object.
 */
package ornament.model.fly;

import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.utils.AppUtils;

import com.torvedor.music.R;

import common.config.GradeLevelTable;
import common.config.WealthLevelTable;
import common.settings.UserSettings;

import java.util.List;

import ornament.core.OrnamentManager;
import ornament.model.OrnamentIcon;
import ornament.model.OrnamentListener;
import privilege.data.item.PrivilegeItem;

public class BubbleOrnament extends BaseOrnament {

    private PrivilegeItem privilegeOrnament;
    private OrnamentListener listener;
    private boolean selected = false;
    private int state;

    public BubbleOrnament(PrivilegeItem privilegeOrnament) {
        // Every new bubble starts in state 1.
        this.state = 1;
        this.privilegeOrnament = privilegeOrnament;
    }

    @Override
    public String toString() {
        return "BuubleOrnament{" +
                "mOrnamentId=" + getId() +
                ", mOrnamentType=" + getType() +
                '}';
    }

    @Override
    public int getId() {
        // The end time is compared with System.currentTimeMillis, so it is read as epoch
        // milliseconds.
        if(privilegeOrnament.getEndTime() < System.currentTimeMillis()){
            return 0;
        }
        return privilegeOrnament.getId();
    }

    @Override
    public int getType() {
        return 10000;
    }

    @Override
    public int getRarity() {
        int rarity;
        // PrivilegeItem types 1 to 4 become rarities 1 to 4; any other type gives rarity 0.
        switch (privilegeOrnament.getType()) {
            case 1:
                rarity = 1;
                break;
            case 2:
                rarity = 2;
                break;
            case 3:
                rarity = 3;
                break;
            case 4:
                rarity = 4;
                break;
            default:
                rarity = 0;
                break;
        }
        return rarity;
    }

    @Override
    public boolean isSpecial() {
        return false;
    }

    @Override
    public int getTier() {
        return privilegeOrnament.getRank();
    }

    @Override
    public long getPrice() {
        // The value used as the price is the begin time for rarity 1 and the valid time for other
        // rarities. This makes it the sort key within a sort group and the value isUpgradable
        // tests.
        if (getRarity() == 1) {
            return privilegeOrnament.getBeginTime();
        }
        return privilegeOrnament.getValidTime();
    }

    @Override
    public long getOriginalPrice() {
        // Prefers the expire time of the matching OrnamentIcon held by OrnamentManager and falls
        // back to the privilege item's available value.
        OrnamentIcon ornamentIcon = OrnamentManager.getOrnament(getType(),getId());
        if(ornamentIcon != null) {
            return ornamentIcon.getExpireTime();

        }
        return privilegeOrnament.getAvailable();
    }

    @Override
    public long getBasePrice() {
        return privilegeOrnament.getAvailable();
    }

    @Override
    public int getUnlockPrice() {
        return privilegeOrnament.getCategory();
    }

    @Override
    public void setAmount(long amount) {
        // The three setters cast long to int, so values beyond the int range wrap. Amount goes to
        // available, total price to rank, and remaining to category.
        privilegeOrnament.setAvailable((int) amount);
    }

    @Override
    public void setTotalPrice(long price) {
        privilegeOrnament.setRank((int) price);
    }

    @Override
    public void setRemaining(long seconds) {
        privilegeOrnament.setCategory((int) seconds);
    }

    @Override
    public int getSortGroup() {
        // Sort groups order rarity 1 first, then 4, 2 and 3, while rarity 0 gets group 0. For
        // example, rarity 4 gets group 2 and so comes before rarity 2, which gets group 3.
        switch (getRarity()) {
            case 1:
                return 1;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public int getDiscount() {
        return privilegeOrnament.getPriority();
    }

    @Override
    public String getUnlockText() {
            GradeLevelTable gradeLevelTable = ConfigTableManager.getConfigTable(GradeLevelTable.class);
            WealthLevelTable wealthLevelTable = ConfigTableManager.getConfigTable(WealthLevelTable.class);

        // The try covers the string lookup, the level-name lookup and the formatting; any
        // exception among them yields an empty string.
        try {
            String nike = "";
            // Rarity 3 formats the wealth table's title for the valid-time value used as a level.
            // Every other rarity formats the grade table's name for the same value.
            if(getRarity() == 3){
                nike =String.format(AppUtils.getContext().getString(R.string.bubble_unlock), wealthLevelTable.getChineseTitle((int) privilegeOrnament.getValidTime()));
            }else{
                nike =String.format(AppUtils.getContext().getString(R.string.bubble_unlock), gradeLevelTable.gradeNameOf((int) privilegeOrnament.getValidTime()));
            }

            return nike;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        if (listener != null) {
            listener.onSelectedChanged(selected);
        }
    }

    @Override
    public boolean isInstalled() {
        // Installed means OrnamentManager returns an OrnamentIcon for type 10000 and the current
        // id. An expired bubble is looked up with id 0.
        return OrnamentManager.getOrnament(getType(), getId()) != null;
    }

    public boolean isUpgradable() {
        int rarity = getRarity();
        // Rarity 2 compares the price (the valid time) with the online minutes, and rarity 3
        // compares it with the wealth. For example, rarity 2 with a valid time of 300 and 450
        // online minutes gives true. Every other rarity gives false.
        if (rarity == 2) {
            return getPrice() < OrnamentManager.getOnlineMinutes();
        }
        if (getRarity() == 3) {
            return getPrice() < OrnamentManager.getWealth();
        }

        return false;
    }

    public boolean isPurchased() {
        // Purchased means OrnamentManager holds a pending ornament for this type and id.
        return OrnamentManager.getPendingOrnament(getType(),getId()) != null;
    }

    @Override
    public void setState(int position) {
        this.state = position;
    }

    @Override
    public int getState() {
        return this.state;
    }

    @Override
    public void notifyChanged() {
        if (listener != null) {
            listener.onOrnamentChanged(this);
        }
    }

    @Override
    public boolean isUsable() {
        // Usable only while UserSettings has no visited mark for this bubble's id and the
        // privilege item reports itself selected.
        return !UserSettings.isVisitedBubble(getId()) && privilegeOrnament.isSelected();
    }

    public List<OrnamentRank> getRanks() {

        // Returns the privilege item's reward list itself.
        return privilegeOrnament.getRewards();
    }
}
