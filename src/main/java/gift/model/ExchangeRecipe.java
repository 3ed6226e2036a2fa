/*
 * Holds one recipe: the id of the gift it produces, plus material gift-count pairs appended one
 * per addRequirement call. getMaterials hands out the live list, not a copy.
 */
package gift.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物发生器配方: the gift made and the materials it needs.
 */
public class ExchangeRecipe {
    private int giftId;
    private final List<GiftItem> materials = new ArrayList<>();

    public ExchangeRecipe(int giftId) {
        this.giftId = giftId;
    }

    public int getGiftId() {
        return giftId;
    }

    public void addRequirement(int giftId, int count) {
        materials.add(new GiftItem(giftId, count));
    }

    public List<GiftItem> getMaterials() {
        return materials;
    }
}
