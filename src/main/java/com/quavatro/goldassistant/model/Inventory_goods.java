/*
 * One goods line of a stock-take, holding two stock figures and a gain-or-loss value with plain
 * getters and setters. It is Serializable, and every field is a primitive or String.
 */
package com.quavatro.goldassistant.model;

import java.io.Serializable;

/**
 * 盘点单中的一种商品
 */
public class Inventory_goods implements Serializable {
    private String goodsNum;
    private String goodsName;
    private int existingStock;
    private int inventoryStock;
    /**
     * Stored as given; nothing here computes it from existingStock and inventoryStock, so callers
     * must keep the three in step.
     */
    private int profitLoss;
    private String imagePath;

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getExistingStock() {
        return existingStock;
    }

    public void setExistingStock(int existingStock) {
        this.existingStock = existingStock;
    }

    public int getInventoryStock() {
        return inventoryStock;
    }

    public void setInventoryStock(int inventoryStock) {
        this.inventoryStock = inventoryStock;
    }

    public int getProfitLoss() {
        return profitLoss;
    }

    public void setProfitLoss(int profitLoss) {
        this.profitLoss = profitLoss;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
