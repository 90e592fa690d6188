package me.pritenia.pritenia.bean;

/**
 * Des:精品优惠栏目 (今日推荐)
 * id is put as a long extra and read back with getLongExtra. name and img (an image path) are for the
 * grid cell.
 */
public class Privilege {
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
