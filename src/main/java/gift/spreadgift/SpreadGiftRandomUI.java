package gift.spreadgift;

import com.torvedor.music.R;

/**
 * 拼手气红包: the total number of flowers is shared out at random.
 */
public class SpreadGiftRandomUI extends SpreadGiftUI {

    @Override
    protected int getCountHint() {
        return R.string.spread_gift_count_hint;
    }

    /**
     * The total must give each receiver at least one flower.
     */
    @Override
    protected int getGiftNum(int count, int personNum) {
        return count >= personNum ? count : 0;
    }
}
