/*
 * Derives an ornament's display style from its rarity and its installed, purchased and upgradable
 * flags, and supplies an empty default description.
 */
package ornament.model.fly;

import ornament.model.Ornament;

public abstract class BaseOrnament implements Ornament {

    @Override
    public OrnamentState getStyle() {
        OrnamentState style = new OrnamentState();
        // Rarity 1 starts highlighted with frame 4 and badge 9. Installed changes this to frame 5
        // and badge 8. Installed and purchased shows badge 10 without the highlight. Purchase is
        // checked only for installed ornaments.
        if (getRarity() == 1) {
            style.setHighlight(true);
            style.setFrame(4);
            style.setBadge(9);
            if (isInstalled()) {
                style.setFrame(5);
                style.setBadge(8);
                if (isPurchased()) {
                    style.setBadge(10);
                    style.setHighlight(false);
                }
            }
        } else {
            // Any other rarity starts unhighlighted with frame 1 and badge 7. Installed gives
            // highlight, frame 2 and badge 8, and installed and purchased then shows badge 10
            // without the highlight.
            style.highlight = false;
            style.frame = 1;
            style.badge = 7;
            if (isInstalled()) {
                style.highlight = true;
                style.frame = 2;

                style.badge = 8;
                if (isPurchased()) {
                    style.badge = 10;
                    style.highlight = false;
                }
            } else if (isUpgradable()) {
                style.highlight = true;
                style.badge = 12;
            }
        }

        return style;
    }

    @Override
    public String getDescription() {
        return "";
    }
}
