package gift.manager.loader;

import api.net.GiftApi;

import gift.manager.GiftBagCache;
import gift.model.GiftRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物收支记录分页加载: pages through GiftApi.getGiftInOutRecord with the server's symbol cursor.
 */
public class GiftDetailsLoader {
    private final int type;
    private final GiftDetailsListener listener;
    private String symbol = "";
    private final List<GiftRecord> records = new ArrayList<>();

    public GiftDetailsLoader(int type, GiftDetailsListener listener) {
        this.type = type;
        this.listener = listener;
    }

    /**
     * @param refresh true starts again from the first page, false loads the page after the last one
     * @param cache   true stores a refreshed first page as the cached records of this type
     */
    public void load(final boolean refresh, final boolean cache) {
        String cursor = refresh ? "" : symbol;
        GiftApi.getGiftInOutRecord(cursor, type, result -> {
            if (!result.isSuccess()) {
                listener.onDataLoaded(refresh, !result.isFinished(), new ArrayList<>(records));
                return;
            }
            synchronized (records) {
                if (refresh) {
                    records.clear();
                }
                records.addAll(result.getData());
                symbol = String.valueOf(result.getExtra());
                if (refresh && cache) {
                    GiftBagCache.setGiftRecords(new ArrayList<>(records), type);
                }
            }
            listener.onDataLoaded(refresh, !result.isFinished(), new ArrayList<>(records));
        });
    }

    public interface GiftDetailsListener {
        void onDataLoaded(boolean refresh, boolean morePage, List<GiftRecord> giftRecords);
    }
}
