/*
 * Static helpers around material downloads. The main one turns each material's stored SiteInfoBean
 * state into a display state in the application's material state map. The others check
 * connectivity, free storage, partial-download size files, file existence and running processes.
 * updateMaterialStates and getSiteInfo both read the application's siteInfoMap, keyed by the id as
 * a decimal string. updateMaterialStates loads that map once from the download manager's store.
 * The static initState and fileSize fields are shared by every caller.
 */
package com.bellalio.videoeditor.videomaker.videoshow.materialdownload;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.bellalio.videoeditor.videomaker.videoshow.VideoEditorApplication;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.Material;
import com.bellalio.videoeditor.videomaker.videoshow.gsonentity.SiteInfoBean;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ServiceUtils {




    public static int[] materialIds = null;


    private static AlertDialog loadingDialog = null;
    private static boolean downloading = false;
    /**
     * This class never sets it back to 0, so the one-time reload in updateMaterialStates cannot
     * run again.
     */
    private static int initState = 0;//-1:初始化了状态

    /**
     * For each material whose id is not already mapped to 1, the stored bean's state is
     * translated: 2 to 2; 3 to 3 or 4 depending on version; 6 and 1 to 5; 4 to 4; 0, -1 and any
     * other state to 1. A material with no bean is left untouched, and a null or empty list
     * changes nothing.
     */
    public static void updateMaterialStates(Context context, List<Material> materialList) {

        LogUtil2.logInfo("ServiceUtils","VideoEditorApplication.getInstance().taskList.size()" + VideoEditorApplication.getInstance().taskList.size());
        //initState:只执行一次，getSiteInfo
        if(VideoEditorApplication.getInstance().taskList.size() == 0 && initState == 0){
            initState = -1;//初始化了状态

            VideoEditorApplication.getInstance().siteInfoMap = VideoEditorApplication.getInstance().getDownloadManager().store.getSiteInfoMap();
        }

        if (materialList != null && materialList.size() > 0) {
            Map<String, Integer> materialMap = VideoEditorApplication.getInstance().getMaterialStateMap();
            SiteInfoBean bean;
            for (Material item : materialList) {
                // A material already at 1 keeps that value, and no bean is looked up for it.
                if (materialMap.containsKey(item.getId() + "") && materialMap.get(item.getId() + "") == 1) {
                } else {
                    bean = getSiteInfo(item.getId());


                    if(bean != null){
                        LogUtil2.logInfo("ServiceUtils", "bean.materialVerCode" + bean.materialVerCode);
                        LogUtil2.logInfo("ServiceUtils", "item.getVer_code()" + item.getVer_code());
                        LogUtil2.logInfo("ServiceUtils", "bean.state"  + bean.state);
                    }


                    LogUtil2.logInfo("ServiceUtils", "bean为空");

                    if (bean != null && bean.state == 2) {
                        materialMap.put(item.getId() + "", 2);
                        continue;
                    } else if (bean != null && bean.state == 3) {
                        // 判断是不是最新的版本
                        if (bean.materialVerCode == 0 || (!(bean.materialVerCode == 0) && bean.materialVerCode >= item.getVer_code())) {
                            materialMap.put(item.getId() + "", 3);
                        } else {
                            materialMap.put(item.getId() + "", 4);
                            VideoEditorApplication.getInstance().siteInfoMap.remove(item.getId() + "");
                            VideoEditorApplication.getInstance().siteInfoMap.put(item.getId() + "",bean);
                        }
                    } else if (bean != null && bean.state == 6) {
                        LogUtil2.logInfo("ServiceUtils", "bean.state == 6,materialMap.put(item.getId(), 5)");
                        materialMap.put(item.getId() + "", 5);
                    } else if (bean != null && bean.state == 1) {
                        materialMap.put(item.getId() + "", 5);
                        continue;
                    } else if (bean != null && bean.state == 4) {
                        materialMap.put(item.getId() + "", 4);
                    } else if (bean != null && (bean.state == 0 || bean.state == -1)) {
                        materialMap.put(item.getId() + "", 1);
                    } else if (bean != null){
                        materialMap.put(item.getId() + "", 1);
                        continue;
                    }

                    LogUtil2.logInfo("ServiceUtils", "Material_name=" + item.getMaterial_name() + "  materialID=" + item.getId() + "   下载materialID=" + materialMap.get(item.getId() + ""));
                    if(bean != null)
                        LogUtil2.logInfo("ServiceUtils", "  bean.state" + bean.state);
                }
            }
        }
    }

    /**
     * Returns true only for an available, connected active network that is either not of type
     * "mobile", or mobile with a subtype name other than "UNKNOWN". A missing ConnectivityManager
     * or no active network gives false.
     */
    public static synchronized boolean isNetworkAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = mgr != null ? mgr.getActiveNetworkInfo() : null;
        if (activeNetInfo != null && activeNetInfo.isAvailable() && (NetworkInfo.State.CONNECTED.compareTo(activeNetInfo.getState()) == 0 || activeNetInfo.isConnected())) {
            if (activeNetInfo != null) {
                String type = activeNetInfo.getTypeName();
                if (!type.equals("mobile")) {
                    return true;
                }

                String subType = activeNetInfo.getSubtypeName();
                if (!subType.equals("UNKNOWN")) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }



    /**
     * 获取data目录上可用的磁盘空间，返回值的单位是字节
     */
    public static long getDataAvailableBytes() {
        File file = Environment.getDataDirectory();
        StatFs fileStatistics = new StatFs(file.getPath());
        // The cast to long comes before the multiply, so a large product does not overflow int.
        // Example: 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000, which is past
        // the int maximum.
        return (long) fileStatistics.getBlockSize() * fileStatistics.getAvailableBlocks();
    }

    /**
     * 获取外部存储的可用空间
     */
    public static long getExternalAvailableBytes() {
        // Both helpers check the mount state themselves and return -1 when storage is not mounted;
        // the product is taken in long arithmetic.
        return getExternalAvailableBlocks() * getExternalBlockSize();
    }

    /**
     * 获取外部存储的可用block数量
     */
    public static long getExternalAvailableBlocks() {
        // Stays -1 unless the state is exactly MEDIA_MOUNTED.
        long blocks = -1;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = Environment.getExternalStorageDirectory();
            StatFs fileStatistics = new StatFs(file.getPath());
            blocks = fileStatistics.getAvailableBlocks();
        }
        return blocks;
    }

    /**
     * 获取外部存储一个block的大小
     */
    public static long getExternalBlockSize() {
        // Stays -1 unless the state is exactly MEDIA_MOUNTED.
        long size = -1;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = Environment.getExternalStorageDirectory();
            StatFs fileStatistics = new StatFs(file.getPath());
            size = fileStatistics.getBlockSize();
        }
        return size;
    }

    /**
     * The key is the id as a decimal string, so rid 42 looks up "42". Returns null when
     * siteInfoMap is null or has no entry.
     */
    public synchronized static SiteInfoBean getSiteInfo(int rid) {
        return VideoEditorApplication.getInstance().siteInfoMap != null ? VideoEditorApplication.getInstance().siteInfoMap.get(rid + "") : null;
    }




    /**
     * 读取已下载了多大
     */
    private static int fileSize = 0;
    /**
     * Reads one big-endian int from the path with ".size" appended. A missing or empty file, or
     * any IOException, gives 0. The result is also left in the static fileSize field.
     */
    public static int readSizeFile(String file) {
        DataInputStream in = null;
        try {
            File f = new File(file + ".size");
            in = new DataInputStream(new FileInputStream(f));
            if (in.available() == 0 || in == null) {
                fileSize = 0;
            } else {
                fileSize = in.readInt();
                in.close();
            }
        } catch (final IOException e) {
            fileSize = 0;
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return fileSize;
    }

    /**
     * 判断文件是否存在
     *
     * @param strFile:path
     * @return true：存在，false：不存在
     */
    public static boolean fileExists(String strFile) {
        return new File(strFile).exists();
    }


    /**
     * Compares names exactly and stops at the first match.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.processName.equals(processName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

}
