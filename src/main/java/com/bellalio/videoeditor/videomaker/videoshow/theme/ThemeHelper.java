package com.bellalio.videoeditor.videomaker.videoshow.theme;

/**
 * The type of EditorActivity's theme helper field, which the editor declares but never uses.
 */
public class ThemeHelper {
}
