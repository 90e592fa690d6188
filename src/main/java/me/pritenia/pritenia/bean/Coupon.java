package me.pritenia.pritenia.bean;

import java.io.Serializable;

/**
 * Des:优惠券
 * type: 1 and 2 are order coupons, 3 a logistics coupon. status: 1 unused, 2 used, 3 invalid.
 * creattime and endtime are Unix seconds.
 */
public class Coupon implements Serializable {
    private Long id;
    private String name;
    private Double cost;
    private Double limitcost;
    private Long creattime;
    private Long endtime;
    private Integer status;
    private Integer type;

    public Long getId() {
        // A null id reads as 0.
        return id==null?0:id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getCost() {
        // A null cost reads as 0.0.
        return cost==null?0:cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public Double getLimitcost() {
        // A null limitcost reads as 0.0.
        return limitcost==null?0:limitcost;
    }

    public void setLimitcost(Double limitcost) {
        this.limitcost = limitcost;
    }

    public Long getCreattime() {
        // A null creattime reads as 0.
        return creattime==null?0:creattime;
    }

    public void setCreattime(Long creattime) {
        this.creattime = creattime;
    }

    public Long getEndtime() {
        // A null endtime reads as 0.
        return endtime==null?0:endtime;
    }

    public void setEndtime(Long endtime) {
        this.endtime = endtime;
    }

    public Integer getStatus() {
        // A null status reads as 0.
        return status==null?0:status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getType() {
        // A null type reads as 0.
        return type==null?0:type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
