/*
 * Stoarge is a warehouse record: an int id plus the strings stoargeName, manager and remark, each
 * read and set through a plain getter and setter pair. It is Serializable, so Java serialization
 * can write it whole.
 */
package com.quavatro.goldassistant.model;

import java.io.Serializable;

/**
 * 仓库
 */
public class Stoarge implements Serializable {
    /**
     * Defaults to 0 until set; nothing here checks that it is unique or positive.
     */
    private int id;
    private String stoargeName;
    private String manager;
    private String remark;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStoargeName() {
        return stoargeName;
    }

    public void setStoargeName(String stoargeName) {
        this.stoargeName = stoargeName;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
