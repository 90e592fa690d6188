/*
 * One province of the market location picker: its name and its cities. Each city in turn lists its
 * markets, and data is null until set.
 */
package me.pritenia.pritenia.bean;

import java.util.List;

/**
 * Des:省 (location picker), with its cities in data.
 */
public class MarketAddress1 {
    private String name;
    private List<MarketAddress2> data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<MarketAddress2> getData() {
        return data;
    }

    public void setData(List<MarketAddress2> data) {
        this.data = data;
    }
}
