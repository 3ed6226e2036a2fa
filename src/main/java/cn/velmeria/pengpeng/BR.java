package cn.velmeria.pengpeng;

/**
 * Ids of the data-binding variables and observed fields; _all stands for "every property".
 */
public class BR {
    public static final int _all = 0;
}
