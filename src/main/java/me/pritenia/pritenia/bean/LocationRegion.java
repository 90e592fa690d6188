package me.pritenia.pritenia.bean;

/**
 * Des:区/县, a row of location.db (table me_pritenia_pritenia_bean_LocationRegion: id, name, city_id).
 */
public class LocationRegion {
    private int id;
    private String name;
    // The id of the city. Only queried as a column (LocationDao), so it has no accessors; the field
    // name is the column name.
    private int city_id;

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
