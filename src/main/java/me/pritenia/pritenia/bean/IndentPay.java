/*
 * Holds the data for paying one or more orders: the order numbers, the total cost, and a
 * name-and-instruction description in IndentCommodity. getPaycost returns 0.0 when the cost is
 * null.
 */
package me.pritenia.pritenia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Des:订单付款的bean
 */
public class IndentPay implements Serializable {
    private List<String> ordersno;
    private Double paycost;
    private IndentCommodity goods;

    public List<String> getOrdersno() {
        return ordersno;
    }

    public void setOrdersno(List<String> ordersno) {
        this.ordersno = ordersno;
    }

    public Double getPaycost() {
        return paycost==null?0:paycost;
    }

    public void setPaycost(Double paycost) {
        this.paycost = paycost;
    }

    public IndentCommodity getGoods() {
        return goods;
    }

    public void setGoods(IndentCommodity goods) {
        this.goods = goods;
    }

    /**
     * IndentCommodity is a non-static inner class, so each instance is tied to an enclosing
     * IndentPay and can't be created without one.
     */
    public class IndentCommodity implements Serializable {
        String name;
        String instruction;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getInstruction() {
            return instruction;
        }

        public void setInstruction(String instruction) {
            this.instruction = instruction;
        }
    }
}
