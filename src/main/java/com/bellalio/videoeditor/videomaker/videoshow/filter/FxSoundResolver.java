/*
 * Maps 3D sound-effect numbers to ids and looks up each id's attributes. getFxSoundId turns 1 or 2
 * into 1000001 or 1000002. resolveFxSoundValue returns the attribute picked by field for the
 * "none" entry (-1 or 0) or for those two ids. The label and integer getters only convert its
 * result, so unknown ids or fields come back as the default "0".
 */
package com.bellalio.videoeditor.videomaker.videoshow.filter;

import com.bellalio.videoeditor.videomaker.videoshow.R;

public class FxSoundResolver {

    /**
     * Any value other than 1 or 2 gives 0, which resolveFxSoundValue treats as the "none" entry.
     */
    public static int getFxSoundId(int value){
        int id= 0;
        switch (value){
            case 1:
                id = 1000001;
                break;
            case 2:
                id = 1000002;
                break;
            default:
        }
        return id;
    }
    public static String getFxSoundLabel(int id, int field) {
        // Resource ids and indexes come back as their decimal text, e.g. index 2 becomes "2".
        return resolveFxSoundValue(id, field).toString();
    }
    public static Integer getFxSoundIntValue(int id, int field) {
        // Fits only the numeric fields. Fields 3, 4 and 6 hold text, including "" for the none
        // entry, and Integer.valueOf throws NumberFormatException on those.
        return Integer.valueOf(resolveFxSoundValue(id, field).toString());
    }

    // field: 0 index, 1 icon drawable, 2 name string, 3 click event, 4 output event,
    // 5 and 8 always 0, 6 material path
    public static Object resolveFxSoundValue(int id, int field) {
        // This default is returned for an unknown id, and for field 7 or any field outside 0–8;
        // getFxSoundIntValue reads it as 0.
        Object label = "0";
        switch (id) {
            case -1:
            case 0:
                switch (field) {
                    case 0:
                        label = 0;
                        break;
                    case 1:
                        label = R.drawable.ic_effects_none;
                        break;
                    case 2:
                        label = R.string.editor_fx_type_none;
                        break;
                    case 3:
                        label = "CLICK_3DFXSOUND_NONE";
                        break;
                    case 4:
                        label = "OUTPUT_3DFXSOUND_NONE";
                        break;
                    case 5:
                        label = 0;
                        break;
                    case 6:
                        label = "";
                        break;
                    case 8:
                        label = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 1000001:
                switch (field) {
                    case 0:
                        label = 1;
                        break;
                    case 1:
                        label = R.drawable.fx_sound_bubble;
                        break;
                    case 2:
                        label = R.string.fx_effect_3d_type_bubble;
                        break;
                    case 3:
                        label = "CLICK_3DFXSOUND_BUBBLE";
                        break;
                    case 4:
                        label = "OUTPUT_3DFXSOUND_BUBBLE";
                        break;
                    case 5:
                        label = 0;
                        break;
                    case 6:
                        // The id is appended directly after the separator-ended fx-sound dir,
                        // giving <resource root>/fx-sound/1000001material/.
                        label = FileManager.getFxSoundDir() + id + "material/";
                        break;
                    case 8:
                        label = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 1000002:
                switch (field) {
                    case 0:
                        label = 2;
                        break;
                    case 1:
                        label = R.drawable.fx_sound_thunder;
                        break;
                    case 2:
                        label = R.string.fx_effect_3d_type_thunder;
                        break;
                    case 3:
                        label = "CLICK_3DFXSOUND_THUNDER";
                        break;
                    case 4:
                        label = "OUTPUT_3DFXSOUND_THUNDER";
                        break;
                    case 5:
                        label = 0;
                        break;
                    case 6:
                        label = FileManager.getFxSoundDir() + id + "material/";
                        break;
                    case 8:
                        label = 0;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return label;
    }
}
