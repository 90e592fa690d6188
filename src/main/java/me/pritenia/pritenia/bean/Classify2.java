package me.pritenia.pritenia.bean;

/**
 * Des:二级分类
 * img is an image path for the category grids, if the server sends one.
 */
public class Classify2 {
    private Long id;
    private String name;
    private String img;

    public Long getId() {
        // A null id reads as 0.
        return id==null?0:id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
