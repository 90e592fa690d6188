package me.pritenia.pritenia.bean;

/**
 * Des:市场
 * id is a String: the app's own "全部市场" entry holds all the ids joined with "-".
 */
public class Market {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
