/*
 * Holds the diary that a reprint returns: id, title, content, url, a share image and an image
 * list, each with a plain getter and setter. The class sets no field itself, so all of them are
 * null until filled.
 */
package com.fenvolin.jalbelor.webview.model;

import java.util.ArrayList;

/**
 * tt/shareAsDiary 的返回结果：转载后生成的日记
 */
public class ReprintDiaryResponse {
    private String id;
    private String title;
    private String content;
    private String url;
    private String share_img;
    /**
     * The setter stores the given list object and the getter returns that same object; no copy is
     * made.
     */
    private ArrayList<String> img_list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShare_img() {
        return share_img;
    }

    public void setShare_img(String share_img) {
        this.share_img = share_img;
    }

    public ArrayList<String> getImg_list() {
        return img_list;
    }

    public void setImg_list(ArrayList<String> img_list) {
        this.img_list = img_list;
    }
}
