package me.pritenia.pritenia.bean;

/**
 * Des:配送方式
 * id 2 means no delivery fee (e.g. self pickup).
 */
public class LogisticsType {
    private Integer id;
    private String name;

    public Integer getId() {
        // A null id reads as 0.
        return id==null?0:id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
