/*
 * The consignee of an order: name, phone and address as plain strings with no defaults, so missing
 * values read as null. It is Serializable, so it goes along when an enclosing object is
 * serialized.
 */
package me.pritenia.pritenia.bean;

import java.io.Serializable;

/**
 * Des:订单的收货人 (Indent.consigne)
 */
public class Address implements Serializable {
    private String name;
    private String phone;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
