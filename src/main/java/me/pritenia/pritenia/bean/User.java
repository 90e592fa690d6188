/*
 * The user profile as plain fields with accessors: phone, username, userface, the two idcard
 * fields, integral, the money balance and the withdrawal account details. Only money and
 * accountcheck get defaults in their getters. Every other getter returns null when the server left
 * that field out, so callers check before use.
 */
package me.pritenia.pritenia.bean;

import java.io.Serializable;

/**
 * Des:用户
 * The logged-in user, kept in AppState and written to disk with it, hence the fixed serialVersionUID.
 * integral is a String because it goes straight to TextView.setText. accountcheck 1 means the
 * withdrawal account is audited.
 */
public class User implements Serializable {
    /**
     * Keeps previously saved state readable as the class changes. An added field loads as null
     * from old files, while renaming or retyping a field breaks reading them.
     */
    private static final long serialVersionUID = 1L;

    private String phone;
    private String username;
    private String userface;
    private String idcard1;
    private String idcard2;
    private String integral;
    /**
     * A Double, so arithmetic on it rounds: 0.1 + 0.2 prints as 0.30000000000000004 unless it is
     * formatted.
     */
    private Double money;
    private String account;
    private String bankname;
    private String accountname;
    /**
     * Any value other than 1, a missing one included, counts as not audited.
     */
    private Integer accountcheck;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserface() {
        return userface;
    }

    public void setUserface(String userface) {
        this.userface = userface;
    }

    public String getIdcard1() {
        return idcard1;
    }

    public void setIdcard1(String idcard1) {
        this.idcard1 = idcard1;
    }

    public String getIdcard2() {
        return idcard2;
    }

    public void setIdcard2(String idcard2) {
        this.idcard2 = idcard2;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public Double getMoney() {
        // A null money reads as 0.0.
        return money==null?0:money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public Integer getAccountcheck() {
        // A null accountcheck reads as 0.
        return accountcheck==null?0:accountcheck;
    }

    public void setAccountcheck(Integer accountcheck) {
        this.accountcheck = accountcheck;
    }
}
