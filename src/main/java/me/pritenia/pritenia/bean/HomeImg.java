/*
 * Holds one home-screen carousel entry: playimg goes through MyURL.getImgUrl for the picture, and
 * playlink is the page opened on tap.
 */
package me.pritenia.pritenia.bean;

import java.io.Serializable;

/**
 * Des:主页滚动图片
 */
public class HomeImg implements Serializable {
    private String playimg;
    private String playlink;

    public String getPlayimg() {
        return playimg;
    }

    public void setPlayimg(String playimg) {
        this.playimg = playimg;
    }

    public String getPlaylink() {
        return playlink;
    }

    public void setPlaylink(String playlink) {
        this.playlink = playlink;
    }
}
