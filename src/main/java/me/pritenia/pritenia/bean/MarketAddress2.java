/*
 * One city in the market picker, the level between MarketAddress1 and Market. It holds a name and
 * the markets in that city, and data is null until set.
 */
package me.pritenia.pritenia.bean;

import java.util.List;

/**
 * Des:市, with its markets in data.
 */
public class MarketAddress2 {
    private String name;
    private List<Market> data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Market> getData() {
        return data;
    }

    public void setData(List<Market> data) {
        this.data = data;
    }
}
