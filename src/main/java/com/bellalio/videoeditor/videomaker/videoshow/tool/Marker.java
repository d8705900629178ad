/*
 * Declares no members; implementing it adds only the type itself.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

public interface Marker {
}
