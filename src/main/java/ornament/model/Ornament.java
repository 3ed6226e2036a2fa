/*
 * Declares what the grid and the controller read from an ornament: its type and id, its price and
 * sort values, its ownership and selection flags, and its display style. Setters for amount, price
 * and state let callers update it.
 */
package ornament.model;

import java.util.List;

import ornament.model.fly.OrnamentRank;
import ornament.model.fly.OrnamentState;

public interface Ornament {
    int getType();
    int getId();
    int getRarity();
    int getTier();
    long getPrice();
    long getOriginalPrice();

    long getBasePrice();
    int getUnlockPrice();
    void setAmount(long amount);
    void setTotalPrice(long price);
    void setRemaining(long seconds);
    int getSortGroup();

    void setState(int position);
    int getState();
    boolean isSelected();
    boolean isInstalled();
    boolean isPurchased();
    boolean isUpgradable();
    boolean isSpecial();

    int getDiscount();
    String getUnlockText();
    void setSelected(boolean selected);
    void notifyChanged();
    boolean isUsable();

    String getDescription();

    List<OrnamentRank> getRanks();
    OrnamentState getStyle();

}
