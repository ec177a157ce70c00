/*
 * registerBean collects what a sign-up form sends: enterpriseName, industry, userName, phoneNum,
 * verificationCode and passWord, all as strings with getter and setter pairs. No field is checked
 * here, so an unset one reads as null.
 */
package com.quavatro.goldassistant.model;

/**
 * 注册信息
 */
public class registerBean {
    private String enterpriseName;
    private String industry;
    private String userName;
    /**
     * A string, so the number's characters are kept exactly as typed, leading zeros included.
     */
    private String phoneNum;
    /**
     * Held as text; this class compares it with nothing.
     */
    private String verificationCode;
    private String passWord;

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }
}
