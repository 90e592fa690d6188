package me.pritenia.pritenia.bean;

import java.util.List;

/**
 * Des:运费, one entry per market group, in the order the groups were sent.
 */
public class LogisticsCost {
    private List<Double> data;

    public List<Double> getData() {
        return data;
    }

    public void setData(List<Double> data) {
        this.data = data;
    }
}
