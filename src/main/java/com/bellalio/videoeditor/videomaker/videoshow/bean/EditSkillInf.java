package com.bellalio.videoeditor.videomaker.videoshow.bean;

/**
 * One editing tip of the skills list.
 */
public class EditSkillInf {

    private String title;

    public String getTitle() {
        return title;
    }
}
