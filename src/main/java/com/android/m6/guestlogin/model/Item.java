/*
 * Plain holder for one list entry: display text, timestamp, link and index, plus either a drawable
 * resource id or a pair of image URLs, and two display flags. Each constructor sets the four text
 * fields and at most one image source. The other image fields keep their defaults, 0 or null,
 * until a setter fills them.
 */
package com.android.m6.guestlogin.model;

public class Item {
    private String show;
    private String timestamp;
    private String link;
    /**
     * Drawable resource id; it stays 0 when the entry is built by a constructor that does not take
     * one.
     */
    private int imgresource;
    private String index;
    private String sImageReddotLink;
    /**
     * This and sImageReddotLink are set together only by the six-argument constructor and are null
     * after the other two constructors.
     */
    private String sImageLink;
    /**
     * Starts false; it is read through getIsFirst and written through setFirst.
     */
    private boolean isFirst=false;

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    //是否启用红点显示
    private boolean isReddot=false;

    /**
     * Leaves imgresource at 0 and both image links null.
     */
    public Item(String _show, String _timestamp, String _link, String _index) {
        this.show = _show;
        this.timestamp = _timestamp;
        this.link = _link;
        this.index = _index;
    }

    public Item(String _show, String _timestamp, String _link, String _index, int _imageresource) {
        this.show = _show;
        this.timestamp = _timestamp;
        this.link = _link;
        this.index = _index;
        this.imgresource = _imageresource;
    }

    public Item(String _show, String _timestamp, String _link, String _index, String imageLink, String imageReddotLink) {
        this.show = _show;
        this.timestamp = _timestamp;
        this.link = _link;
        this.index = _index;
        this.sImageLink = imageLink;
        this.sImageReddotLink = imageReddotLink;
    }


    public int getImgresource() {
        return imgresource;
    }

    public void setImgresource(int imgresource) {
        this.imgresource = imgresource;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getImageReddotLink() {
        return sImageReddotLink;
    }

    public void setImageReddotLink(String sImageReddotLink) {
        this.sImageReddotLink = sImageReddotLink;
    }

    public String getImageLink() {
        return sImageLink;
    }

    public void setImageLink(String sImageLink) {
        this.sImageLink = sImageLink;
    }

    public boolean getIsFirst(){
        return this.isFirst;
    }

    public void setFirst(boolean first){
        this.isFirst=first;
    }

    public boolean isReddot() {
        return isReddot;
    }

    public void setReddot(boolean reddot) {
        isReddot = reddot;
    }

}
