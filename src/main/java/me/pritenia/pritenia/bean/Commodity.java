package me.pritenia.pritenia.bean;

import java.io.Serializable;

/**
 * Des:商品
 * It is the goods row of the server's lists, an order line inside Indent.goods, and the row of the local
 * cart table in shopping.db (one column per field, keyed by id). shoppingNum, isSelect, remark and
 * rating are local only: the cart quantity, the cart check box, the remark typed at checkout (sent to
 * the server as "comment") and the star rating of a review. num and comment come only inside an order:
 * the quantity ordered and the remark the buyer typed.
 */
public class Commodity implements Serializable {
    private long id;
    private String name;
    private String img;
    private String address;
    private Double cost;
    private String unit;
    private Integer count;
    private Integer salecount;
    private String instro;
    private Integer monthCount;
    private Double goodcomment;
    private String supplier;
    private Long typeid;
    private Long createtime;
    private Long updatetime;
    private Integer num;
    private String comment;
    private int shoppingNum;
    private boolean isSelect;
    private String remark;
    private int rating;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getCost() {
        // A null cost reads as 0.0.
        return cost==null?0:cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Integer getCount() {
        // A null count (stock) reads as 0.
        return count==null?0:count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getSalecount() {
        return salecount;
    }

    public void setSalecount(Integer salecount) {
        this.salecount = salecount;
    }

    public String getInstro() {
        return instro;
    }

    public void setInstro(String instro) {
        this.instro = instro;
    }

    public Integer getMonthCount() {
        return monthCount;
    }

    public void setMonthCount(Integer monthCount) {
        this.monthCount = monthCount;
    }

    public Double getGoodcomment() {
        return goodcomment;
    }

    public void setGoodcomment(Double goodcomment) {
        this.goodcomment = goodcomment;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public Long getTypeid() {
        return typeid;
    }

    public void setTypeid(Long typeid) {
        this.typeid = typeid;
    }

    public Long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Long createtime) {
        this.createtime = createtime;
    }

    public Long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Long updatetime) {
        this.updatetime = updatetime;
    }

    public Integer getNum() {
        // A null num reads as 0.
        return num==null?0:num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getShoppingNum() {
        return shoppingNum;
    }

    public void setShoppingNum(int shoppingNum) {
        this.shoppingNum = shoppingNum;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
