/*
 * Describes an ornament entry as OrnamentManager returns it: its identity, ownership, expiry and
 * price values, and how to load its image into a view.
 */
package ornament.model;

import cn.velmeria.lmkit.graphics.RecyclingImageView;

public interface OrnamentIcon {

    int getId();
    int getType();

    String getDurationText();

    boolean isOwned();
    void bindImage(RecyclingImageView imageView);

    long getExpireTime();

    long getTotalPrice();

    int getState();
    long getLevelCode();
}
