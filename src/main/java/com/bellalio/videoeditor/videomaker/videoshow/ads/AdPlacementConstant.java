/*
 * Integer codes for the screens that trigger an ad load. A mutable static placement records the
 * current one and starts at the main page.
 */
package com.bellalio.videoeditor.videomaker.videoshow.ads;

/**
 * 广告展示位置的定义
 * 
 */
public class AdPlacementConstant {

	/**
	 * 主界面加载广告位置定义
	 */
	public  static  final int PLACEMNET_CLICK_MAINPAGE=1;//主界面点击加载
	public  static  final int PLACEMNET_CLICK_SHAREPAGE=2;//分享界面点击加载
	public  static  final int PLACEMNET_CLICK_MATERIALDETAILPAGE=3;//素材商店详情界面点击加载
	public  static  final int PLACEMNET_CLICK_CHOOSER_PAGE=4;//	选择界面点击加载
	public  static  final int PLACEMNET_CLICK_MAIN_EDITOR_PAGE=5;//视频编辑主界面(效果)点击加载
	public  static  final int PLACEMNET_CLICK_APPWALL=6;//点击appwall加载

    public static int placement=PLACEMNET_CLICK_MAINPAGE;
}
