package shop.manager;

import android.os.Handler;
import android.widget.ImageView;

import api.net.ShopApi;

import com.torvedor.music.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shop.model.DataChangedListener;
import shop.model.ExchangeListener;
import shop.model.ExchangeRecord;
import shop.model.GoodsInfo;

/**
 * 金豆兑换: the goods beans can be exchanged for (phone credit, Q coins, gold coins), the
 * exchange records, and the number format of the shop.
 */
public class CoinConverter {
    public static final int TYPE_TEL_FARE = 1;
    public static final int TYPE_QB = 2;
    public static final int TYPE_GOLD_COIN = 3;

    /**
     * Page size asked for each kind of goods; one page holds every product on sale.
     */
    private static final int PRODUCT_PAGE_SIZE = 100;

    private static final List<GoodsInfo> products = new ArrayList<>();
    private static final List<ExchangeRecord> exchangeRecords = new ArrayList<>();
    private static boolean allRecordsLoaded;

    /**
     * Reloads the goods at login.
     */
    public static void refresh() {
        fetchProducts(null);
    }

    public static void fetchProducts(final DataChangedListener listener) {
        ShopApi.fetchProducts(PRODUCT_PAGE_SIZE, PRODUCT_PAGE_SIZE, PRODUCT_PAGE_SIZE, result -> {
            if (result.isSuccess() && result.getData() != null) {
                synchronized (products) {
                    products.clear();
                    products.addAll(result.getData());
                }
            }
            if (listener != null) {
                listener.onDataChanged();
            }
        });
    }

    private static List<GoodsInfo> getProducts(int goodsType) {
        List<GoodsInfo> list = new ArrayList<>();
        synchronized (products) {
            for (GoodsInfo info : products) {
                if (info.getGoodsType() == goodsType) {
                    list.add(info);
                }
            }
        }
        Collections.sort(list);
        return list;
    }

    public static List<GoodsInfo> getTelProducts() {
        return getProducts(TYPE_TEL_FARE);
    }

    public static List<GoodsInfo> getQbProducts() {
        return getProducts(TYPE_QB);
    }

    public static List<GoodsInfo> getCoinProducts() {
        return getProducts(TYPE_GOLD_COIN);
    }

    /**
     * @param before 0 for the newest page, else the time of the last record held; older records are
     *               added after it
     */
    public static void fetchExchangeRecords(final long before, int pageSize, final DataChangedListener listener) {
        ShopApi.fetchTrades(before, pageSize, result -> {
            if (result.isSuccess() && result.getData() != null) {
                synchronized (exchangeRecords) {
                    if (before == 0L) {
                        exchangeRecords.clear();
                    }
                    exchangeRecords.addAll(result.getData());
                }
                allRecordsLoaded = Boolean.TRUE.equals(result.getExtra());
            }
            if (listener != null) {
                listener.onDataChanged();
            }
        });
    }

    /**
     * The list object stays the same, so an adapter holding it sees each new page.
     */
    public static List<ExchangeRecord> getExchangeRecords() {
        return exchangeRecords;
    }

    public static boolean isAllRecordsLoaded() {
        return allRecordsLoaded;
    }

    /**
     * Shows the icon of the record's kind of goods. The records carry no picture of their own, so
     * nothing is fetched and the handler is not needed.
     */
    public static void loadImage(ImageView imageView, ExchangeRecord record, Handler handler) {
        imageView.setImageResource(record.getType() == TYPE_GOLD_COIN ? R.drawable.icon_shop_coin : R.drawable.shop_exchange_goods);
    }

    public static void exchangeTel(GoodsInfo goodsInfo, String phoneNumber, ExchangeListener listener) {
        exchange(goodsInfo, phoneNumber, listener);
    }

    public static void exchangeQb(GoodsInfo goodsInfo, String qqNumber, ExchangeListener listener) {
        exchange(goodsInfo, qqNumber, listener);
    }

    private static void exchange(GoodsInfo goodsInfo, String account, final ExchangeListener listener) {
        ShopApi.exchangeGoods(goodsInfo, account, result -> {
            if (listener != null) {
                listener.onExchangeResult(result.isSuccess() && Boolean.TRUE.equals(result.getData()));
            }
        });
    }

    /**
     * Groups the digits of a whole number, as in 12,345; any other text comes back unchanged.
     */
    public static String formatNumber(String number) {
        try {
            return new DecimalFormat("#,##0").format(Long.parseLong(number.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return number;
        }
    }
}
