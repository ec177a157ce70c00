/*
 * Mutable holder for one stock-take sheet and its Inventory_goods lines, each field behind a plain
 * getter and setter with no checks. Unlike Goods and Inventory_goods, it does not implement
 * Serializable.
 */
package com.quavatro.goldassistant.model;

import java.util.List;

/**
 * 盘点单
 */
public class Inventory {
    private int id;
    private int inventoryState;
    /**
     * Not derived from the lines; it can differ from list.size() unless callers keep the two
     * equal.
     */
    private int inventoryCount;
    /**
     * Null until setList; getList returns the stored list itself, so edits through it change this
     * sheet.
     */
    private List<Inventory_goods> list;
    /**
     * Kept as text, while each line's profitLoss is an int; nothing here sums the lines into it.
     */
    private String totalProfitLoss;
    private String inventoryTime;
    private String stockholder;
    private String barCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInventoryState() {
        return inventoryState;
    }

    public void setInventoryState(int inventoryState) {
        this.inventoryState = inventoryState;
    }

    public int getInventoryCount() {
        return inventoryCount;
    }

    public void setInventoryCount(int inventoryCount) {
        this.inventoryCount = inventoryCount;
    }

    public List<Inventory_goods> getList() {
        return list;
    }

    public void setList(List<Inventory_goods> list) {
        this.list = list;
    }

    public String getTotalProfitLoss() {
        return totalProfitLoss;
    }

    public void setTotalProfitLoss(String totalProfitLoss) {
        this.totalProfitLoss = totalProfitLoss;
    }

    public String getInventoryTime() {
        return inventoryTime;
    }

    public void setInventoryTime(String inventoryTime) {
        this.inventoryTime = inventoryTime;
    }

    public String getStockholder() {
        return stockholder;
    }

    public void setStockholder(String stockholder) {
        this.stockholder = stockholder;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }
}
