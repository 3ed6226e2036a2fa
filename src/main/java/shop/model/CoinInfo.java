/*
 * Holds one coin top-up package as set field by field. OrderInfoBuilder reads its title,
 * description and price to build the Alipay order string.
 */
package shop.model;

import java.io.Serializable;

/**
 * 金币充值套餐
 */
public class CoinInfo implements Serializable {
    private String title;
    /**
     * Price of the package. OrderInfoBuilder formats it with two decimals as total_fee, so 6
     * becomes "6.00" and 6.5 becomes "6.50".
     */
    private double price;
    private int num;
    private String descript;
    private String productId;
    private String paycode;
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPaycode(String paycode) {
        this.paycode = paycode;
    }

    public void setType(int type) {
        this.type = type;
    }
}
