package com.bellalio.videoeditor.videomaker.videoshow.bean;

/**
 * What the export notification shows: title, tip line, progress in percent, speed and extra info,
 * and the activity (relative class name, e.g. "activity.MyStudioActivity") a tap opens.
 */
public class ExportNotifyBean {

    public String clsName;
    public String title;
    public String tip;
    public int progress;
    public String speedStr;
    public String exportInfo;
}
