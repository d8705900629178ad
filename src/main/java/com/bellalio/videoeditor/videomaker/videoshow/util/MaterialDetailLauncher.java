package com.bellalio.videoeditor.videomaker.videoshow.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.materialdownload.ServiceUtils;

import java.io.File;

/**
 * Picks a downloaded music or sound for the screen that asked for one: launch() hands the result
 * to the listener with "extra_data", the path of the material's file, and "material", the
 * material itself. The file is the one unpacked into the material's download folder
 * (&lt;sFilePath&gt;/&lt;id&gt;material/), else the music path the material carries. Without either
 * nothing is handed back.
 */
public class MaterialDetailLauncher {

    public interface OnResultListener {
        void onResult(Intent data);
    }

    private final Material material;
    private final OnResultListener listener;

    public MaterialDetailLauncher(Activity activity, Material material, OnResultListener listener) {
        this.material = material;
        this.listener = listener;
    }

    public void launch() {
        String path = material.getMusicPath();
        SiteInfoBean bean = ServiceUtils.getSiteInfo(material.getId());
        if (bean != null) {
            File[] files = new File(bean.sFilePath, bean.materialID + "material").listFiles();
            if (files != null && files.length > 0) {
                path = files[0].getPath();
            }
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("extra_data", path);
        data.putExtra("material", material);
        listener.onResult(data);
    }
}
