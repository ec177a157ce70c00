/*
 * Mutable holder for one sales order and its OrderGoods lines, with plain getters and setters and
 * no checks or derived values. It implements Serializable and its lines are Serializable
 * OrderGoods. A whole order with its lines can therefore be serialized, as long as the list
 * implementation is serializable too.
 */
package com.quavatro.goldassistant.model;

import java.io.Serializable;
import java.util.List;

/**
 * 销售单
 */
public class Order implements Serializable {
    private String orderNum;
    private String customer;
    private String payType;
    private String time;
    /**
     * A double, while totalPrice is a whole-number int; neither is computed from the other or from
     * the lines.
     */
    private double realTotalPrice;
    private int totalPrice;
    /**
     * payState and deliverState are bare ints whose meanings are not defined here.
     */
    private int payState;
    private int deliverState;
    /**
     * Null until setList; getList returns the stored list itself, not a copy.
     */
    private List<OrderGoods> list;
    private String barCode;
    private int orderType;
    private String business;
    /**
     * Set separately, so it can differ from the number of lines unless callers keep it equal.
     */
    private int typeCount;

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getRealTotalPrice() {
        return realTotalPrice;
    }

    public void setRealTotalPrice(double realTotalPrice) {
        this.realTotalPrice = realTotalPrice;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public int getDeliverState() {
        return deliverState;
    }

    public void setDeliverState(int deliverState) {
        this.deliverState = deliverState;
    }

    public List<OrderGoods> getList() {
        return list;
    }

    public void setList(List<OrderGoods> list) {
        this.list = list;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public int getTypeCount() {
        return typeCount;
    }

    public void setTypeCount(int typeCount) {
        this.typeCount = typeCount;
    }
}
