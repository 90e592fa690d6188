/*
 * Carries what a share needs: the page link, a title, a description and a thumbnail image URL. All
 * four are plain strings with no defaults, so any field the server leaves out reads as null and
 * must be checked before use.
 */
package me.pritenia.pritenia.bean;

/**
 * Des:微信分享内容
 * link is the shared page; img is an absolute thumbnail URL.
 */
public class ShareInfo {
    private String link;
    private String title;
    private String description;
    private String img;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
