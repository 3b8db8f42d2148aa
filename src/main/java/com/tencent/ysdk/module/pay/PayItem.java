package com.tencent.ysdk.module.pay;

/**
 * One item to buy.
 */
public class PayItem {
    public String id = "";
    public String name = "";
    public String desc = "";
    /**
     * Strings start empty; price and num start at 0.
     */
    public int price;
    public int num;
}
