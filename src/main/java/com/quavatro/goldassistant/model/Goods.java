/*
 * Mutable record of one goods item, each field behind a plain getter and setter with no checks. It
 * implements Serializable and every field is a primitive or String, so a whole instance can pass
 * through Java serialization. No serialVersionUID is declared, so the runtime computes one from
 * the class shape. Adding or renaming a field therefore makes older serialized copies fail to
 * load.
 */
package com.quavatro.goldassistant.model;

import java.io.Serializable;

/**
 * 商品
 */
public class Goods implements Serializable {
    /**
     * Zero until set; nothing here assigns ids.
     */
    private int id;
    private String goodsNum;
    private String enterpriseName;
    private String goodsName;
    /**
     * No lower bound is enforced, so a negative count is stored as given.
     */
    private int goodsCount;
    private String imagesPath;
    private double unitPrice;
    /**
     * Stored on its own, since no setter recomputes it from unitPrice and goodsCount: for 3 items
     * at 12.5 a caller must set 37.5 itself.
     */
    private double totalPrice;
    private String color;
    private String specifications;
    /**
     * Paths and times are kept as plain strings; nothing here checks them.
     */
    private String storagePath;
    private String unit;
    private String remarks;
    private String inventoryTime;
    private String barCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public String getImagesPath() {
        return imagesPath;
    }

    public void setImagesPath(String imagesPath) {
        this.imagesPath = imagesPath;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public String getStoragePath() {
        return storagePath;
    }

    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getInventoryTime() {
        return inventoryTime;
    }

    public void setInventoryTime(String inventoryTime) {
        this.inventoryTime = inventoryTime;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }
}
