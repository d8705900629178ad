package org.xvideo.videoeditor.database;

/**
 * How a clip is animated when it is rendered. A clip starts without animation.
 */
public enum AnimationFormat {
    ANIMATION_NONE
}
