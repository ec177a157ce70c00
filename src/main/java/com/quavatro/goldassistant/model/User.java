/*
 * User holds one account as plain fields read and set in pairs: an int id and six strings, among
 * them passWord, type and expiryTime. It is Serializable, so Java serialization can write it out,
 * and nothing here checks or converts any value.
 */
package com.quavatro.goldassistant.model;

import java.io.Serializable;

/**
 * 用户/店员
 */
public class User implements Serializable {
    /**
     * Reads as 0 until set.
     */
    private int id;
    private String userName;
    private String passWord;
    /**
     * type is a free string; no set of allowed values is enforced here.
     */
    private String type;
    private String phoneNumber;
    private String enterpriseName;
    /**
     * A string, so no time format is parsed or enforced here.
     */
    private String expiryTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }
}
