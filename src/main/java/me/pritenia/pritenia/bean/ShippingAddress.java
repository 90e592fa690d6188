/*
 * An address-book entry for delivery: id, username, phone, address text and a default flag. The
 * getters for id and isdefault turn null into 0, so callers can compare them without null checks,
 * and an entry that was never given an id reads as id 0.
 */
package me.pritenia.pritenia.bean;

import java.io.Serializable;

/**
 * Des:收货地址 (address book entry)
 * isdefault is 1 for the default address, 0 otherwise.
 */
public class ShippingAddress implements Serializable {
    private Long id;
    private String username;
    private String phone;
    private String address;
    /**
     * Compare through getIsdefault() == 1, which unboxes the value. Comparing two boxed Integer
     * results with == would compare references instead.
     */
    private Integer isdefault;

    public Long getId() {
        // A null id reads as 0.
        return id==null?0:id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getIsdefault() {
        // A null isdefault reads as 0.
        return isdefault==null?0:isdefault;
    }

    public void setIsdefault(Integer isdefault) {
        this.isdefault = isdefault;
    }
}
