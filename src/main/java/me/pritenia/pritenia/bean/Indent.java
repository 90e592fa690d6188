/*
 * Carries one order as a Serializable bean of fields with getters and setters. The getters for id,
 * status, time, price, fee, ordersjuan and psjuan return 0 in place of a null field, so callers
 * can unbox them freely. ps and the string, list and Address fields come back exactly as stored
 * and may be null.
 */
package me.pritenia.pritenia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Des:订单
 */
public class Indent implements Serializable {
    private Long id;
    private String market;
    private List<Commodity> goods;
    private Double price;
    private String dno;
    private Long time;
    private String paytype;
    private Integer status;
    private Double fee;
    private Double ps;
    private String pstype;
    private Address consigne;
    private Long ordersjuan;
    private Long psjuan;
    private String supplier;

    public Long getId() {
        // The conditional promotes to long, so a null id yields 0L, boxed back to Long.
        return id==null?0:id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDno() {
        return dno;
    }

    public void setDno(String dno) {
        this.dno = dno;
    }

    public Integer getStatus() {
        // A null status reads as 0, so status 0 can't be told apart from an unset status.
        return status==null?0:status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getTime() {
        return time==null?0:time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public List<Commodity> getGoods() {
        return goods;
    }

    public void setGoods(List<Commodity> goods) {
        this.goods = goods;
    }

    public Double getPrice() {
        // Mixing int 0 with Double gives double, so a null price returns 0.0.
        return price==null?0:price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getFee() {
        return fee==null?0:fee;
    }

    public void setFee(Double fee) {
        this.fee = fee;
    }

    public Address getConsigne() {
        return consigne;
    }

    public void setConsigne(Address consigne) {
        this.consigne = consigne;
    }


    public Long getOrdersjuan() {
        return ordersjuan==null?0:ordersjuan;
    }

    public void setOrdersjuan(Long ordersjuan) {
        this.ordersjuan = ordersjuan;
    }

    public Long getPsjuan() {
        return psjuan==null?0:psjuan;
    }

    public void setPsjuan(Long psjuan) {
        this.psjuan = psjuan;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public Double getPs() {
        // This getter has no null default, unlike price and fee, so unboxing a null result throws
        // NullPointerException.
        return ps;
    }

    public void setPs(Double ps) {
        this.ps = ps;
    }

    public String getPstype() {
        return pstype;
    }

    public void setPstype(String pstype) {
        this.pstype = pstype;
    }
}
