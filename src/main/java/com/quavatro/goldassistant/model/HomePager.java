/*
 * Holds one home-screen figure: a period label, its order count and its total.
 */
package com.quavatro.goldassistant.model;

/**
 * 首页的一项统计 (time: today, yesterday, week, month)
 */
public class HomePager {
    private String time;
    private int orderCount;
    /**
     * A boxed Double, so it is null until set, and unboxing it then throws NullPointerException.
     */
    private Double totalPrice;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public Double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(Double totalPrice) {
        this.totalPrice = totalPrice;
    }
}
