/*
 * Mutable holder for one purchase order and its Purchase_goods lines, with plain getters and
 * setters and no checks. Unlike Order, it does not implement Serializable.
 */
package com.quavatro.goldassistant.model;

import java.util.List;

/**
 * 采购单
 */
public class Purchase {
    private String purchaseNum;
    private String supplier;
    private String applicant;
    private String enterpriseName;
    /**
     * Set separately from list; it can differ from the number of lines unless callers keep them
     * equal.
     */
    private int typeCount;
    /**
     * A double, while totalPrice is a whole-number int; no setter derives either from the other or
     * from the lines.
     */
    private double realTotalPrice;
    /**
     * Null until setList; getList returns the stored list itself, not a copy.
     */
    private List<Purchase_goods> list;
    /**
     * payState and receiveState are bare ints whose meanings are not defined here.
     */
    private int payState;
    private int receiveState;
    private int totalPrice;
    /**
     * Kept as text, so its format is whatever the setter received.
     */
    private String purchaseTime;
    private String payType;

    public String getPurchaseNum() {
        return purchaseNum;
    }

    public void setPurchaseNum(String purchaseNum) {
        this.purchaseNum = purchaseNum;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public String getApplicant() {
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public int getTypeCount() {
        return typeCount;
    }

    public void setTypeCount(int typeCount) {
        this.typeCount = typeCount;
    }

    public double getRealTotalPrice() {
        return realTotalPrice;
    }

    public void setRealTotalPrice(double realTotalPrice) {
        this.realTotalPrice = realTotalPrice;
    }

    public List<Purchase_goods> getList() {
        return list;
    }

    public void setList(List<Purchase_goods> list) {
        this.list = list;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public int getReceiveState() {
        return receiveState;
    }

    public void setReceiveState(int receiveState) {
        this.receiveState = receiveState;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
