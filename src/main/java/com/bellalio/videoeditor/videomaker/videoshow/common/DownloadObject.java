/*
 * A plain mutable record with public fields and no behaviour. Every field name matches a column of
 * the filedownlog table that VideoShowDBOpenHelper creates, so one instance can carry one row of
 * it.
 */
package com.bellalio.videoeditor.videomaker.videoshow.common;

public class DownloadObject {

	public String    savename;
	public String  icon;
	public String  downpath;
	public String  savepath;
	public String log_id;
    public String  material_name ;
    public String  material_paper ;
    public String  material_detail ;
    public String  material_pub_time ;
    public String  material_pic ;
    public String  item_list ;   
    public int  filesize;
    public int  downlength;
    /**
     * Matches the filedownlog primary key, so it identifies the row.
     */
    public int material_id;
    public int music_id;
    public int  material_type ;
    public int  material_vercode ;
    public int  material_is_new ;
    public int  material_sort ;    
    public double material_price ;
    public int is_first_url ;
    public int  downstate;
    public int  downstateheader;
    public String material_giphy;
    public String material_tag;
}
