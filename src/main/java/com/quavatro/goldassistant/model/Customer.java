/*
 * Plain data holder for one customer or supplier record, with a getter and setter per field and no
 * checks or derived values.
 */
package com.quavatro.goldassistant.model;

/**
 * 客户或供应商 (type 0 客户, 1 供应商)
 */
public class Customer {
    private String customerName;
    private String phoneNum;
    private String sex;
    /**
     * Kept as free text, so its format is whatever the setter received.
     */
    private String birDay;
    private String idCard;
    private String remarks;
    /**
     * Stored as given; nothing here limits it to the two values named in the class comment.
     */
    private int type;
    /**
     * Set on its own and not derived from customerName here.
     */
    private String firstWord;

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirDay() {
        return birDay;
    }

    public void setBirDay(String birDay) {
        this.birDay = birDay;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFirstWord() {
        return firstWord;
    }

    public void setFirstWord(String firstWord) {
        this.firstWord = firstWord;
    }
}
