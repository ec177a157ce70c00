/*
 * One stock-out record: goods number and name, enterprise name, reason, count and time, each with
 * a plain getter and setter.
 */
package com.quavatro.goldassistant.model;

/**
 * 出库记录
 */
public class OutWarehouse {
    private String goodsNum;
    private String enterpriseName;
    private String goodsName;
    private String reason;
    /**
     * Any int is accepted, including zero or negatives; nothing here checks it against stock.
     */
    private int outWarehouseCount;
    /**
     * Kept as text, so its format is whatever the setter received.
     */
    private String outWarehouseTime;

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getOutWarehouseCount() {
        return outWarehouseCount;
    }

    public void setOutWarehouseCount(int outWarehouseCount) {
        this.outWarehouseCount = outWarehouseCount;
    }

    public String getOutWarehouseTime() {
        return outWarehouseTime;
    }

    public void setOutWarehouseTime(String outWarehouseTime) {
        this.outWarehouseTime = outWarehouseTime;
    }
}
