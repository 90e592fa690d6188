/*
 * One delivery time slot: an id and its display text. Unlike most of the other beans, getId here
 * returns null when no id was set.
 */
package me.pritenia.pritenia.bean;

/**
 * Des:收货时间段
 */
public class TakeTime {
    private Long id;
    private String time;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
