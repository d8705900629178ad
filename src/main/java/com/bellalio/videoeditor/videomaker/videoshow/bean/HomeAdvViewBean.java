package com.bellalio.videoeditor.videomaker.videoshow.bean;

/**
 * One banner of the store's carousel. type 1 opens the screen named in advert_activity
 * ("Target@kind@arg@title"), 2 shows a dialog, 3 opens advert_url.
 */
public class HomeAdvViewBean {

    public int type;
    public String name;
    public String advert_url;
    public String advert_activity;
    public String pic_url;
}
