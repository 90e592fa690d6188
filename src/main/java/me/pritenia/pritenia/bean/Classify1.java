/*
 * A top-level category: its name and its subcategories. data stays null when none were set, and
 * getData returns the list itself, not a copy.
 */
package me.pritenia.pritenia.bean;

import java.util.List;

/**
 * Des:一级分类, with its subcategories in data.
 */
public class Classify1 {
    private String name;
    private List<Classify2> data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Classify2> getData() {
        return data;
    }

    public void setData(List<Classify2> data) {
        this.data = data;
    }
}
