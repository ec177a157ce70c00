/*
 * Warehousing is one stock-in entry: which goods (goodsNum, goodsName), under which
 * enterpriseName, how many and when, kept as plain fields with getter and setter pairs. Unlike
 * Stoarge and User it is not Serializable.
 */
package com.quavatro.goldassistant.model;

/**
 * 入库记录
 */
public class Warehousing {
    private String goodsNum;
    private String enterpriseName;
    private String goodsName;
    /**
     * An int, so it defaults to 0 and nothing here stops a negative count.
     */
    private int warehousingCount;
    /**
     * A string; no time format is enforced here.
     */
    private String warehousingTime;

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

    public int getWarehousingCount() {
        return warehousingCount;
    }

    public void setWarehousingCount(int warehousingCount) {
        this.warehousingCount = warehousingCount;
    }

    public String getWarehousingTime() {
        return warehousingTime;
    }

    public void setWarehousingTime(String warehousingTime) {
        this.warehousingTime = warehousingTime;
    }
}
