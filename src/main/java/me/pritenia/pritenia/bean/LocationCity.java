package me.pritenia.pritenia.bean;

/**
 * Des:市, a row of location.db (table me_pritenia_pritenia_bean_LocationCity: id, name, province_id).
 */
public class LocationCity {
    private int id;
    private String name;
    // The id of the province. Only queried as a column (LocationDao), so it has no accessors; the
    // field name is the column name.
    private int province_id;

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
