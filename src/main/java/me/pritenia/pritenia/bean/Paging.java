package me.pritenia.pritenia.bean;

/**
 * Des:分页数据 {"pagecount":n,"data":[…]}
 * pagecount is the number of pages (pages are 1-based); data is the items of the page asked for and can
 * be null.
 */
public class Paging<T> {
    private int pagecount;
    private T data;

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
