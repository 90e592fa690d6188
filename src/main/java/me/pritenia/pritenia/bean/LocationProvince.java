package me.pritenia.pritenia.bean;

/**
 * Des:省, a row of location.db (table me_pritenia_pritenia_bean_LocationProvince: id, name).
 */
public class LocationProvince {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
