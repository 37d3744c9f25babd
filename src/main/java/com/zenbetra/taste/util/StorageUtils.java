/*
 * Chooses and manages the app's on-disk cache folders. Folder names under external storage are
 * loaded from config.properties in the assets when the class is first used, replacing the built-in
 * defaults. When external storage is not mounted, folders in app-private storage are used instead.
 * getAvailableDir gives the picture folder, which getCacheTotalSize measures through getDirSize
 * and size, and which deleteCacheFolder empties through delFolder and delAllFile.
 */
package com.zenbetra.taste.util;

import android.content.Context;
import android.os.Environment;

import com.zenbetra.taste.app.TApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Properties;

public class StorageUtils {

    private static final long LOW_STORAGE_THRESHOLD = 1024 * 1024 * 10; // 10MB
    private static String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static String SDCARD_DIR_HTTP_CACHE = "/zenbetra/taste/http/cache";
    private static String SDCARD_DIR_PICTURE_CACHE = "/zenbetra/taste/pic";

    static {
        InputStream in = null;
        // Runs once when the class loads and needs TApplication's context to be available already;
        // if the file cannot be read, the defaults above stay in place.
        try {
            in = TApplication.getContext().getResources().getAssets().open("config.properties");
            Properties properties = new Properties();
            properties.load(in);
            SDCARD_DIR_HTTP_CACHE = properties.getProperty("app.folder.http.cache");
            SDCARD_DIR_PICTURE_CACHE = properties.getProperty("app.folder.pic");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public StorageUtils() {

    }

    /**
     * When external storage is mounted, this creates the folder if it is absent; the internal
     * fallback under getCacheDir is returned without being created.
     */
    public static String getAvailableHttpCacheDir(Context context) {
        String path = null;

        if (isSDCardPresent()) {
            // 当SD卡存在时
            path = SDCARD_ROOT + SDCARD_DIR_HTTP_CACHE;
            // 建立文件夹
            try {
                mkdir(path);
            } catch (IOException e) {
                // 建立文件夹失败
                e.printStackTrace();
            }
        } else {
            File dir = new File(context.getCacheDir(), "http");
            path = dir.getAbsolutePath();
        }

        return path;
    }

    public static String getAvailableDir(Context context) {
        String path = null;

        if (isSDCardPresent()) {
            // 当SD卡存在时
            path = SDCARD_ROOT + SDCARD_DIR_PICTURE_CACHE;
            // 建立文件夹
            try {
                mkdir(path);
            } catch (IOException e) {
                // 建立文件夹失败
                e.printStackTrace();
            }
        } else {
            // Context.getDir creates the folder if needed; its name is the last part of the
            // picture path, for example pic from /zenbetra/taste/pic.
            File dir = context.getDir(new File(SDCARD_DIR_PICTURE_CACHE).getName(), Context.MODE_PRIVATE);
            path = dir.getAbsolutePath();
        }

        return path;
    }

    public static boolean isSDCardPresent() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * The result of mkdirs is not checked, and nothing in this method throws IOException despite
     * the signature.
     */
    public static void mkdir(String path) throws IOException {
        // 建立一个新文件夹
        File file = new File(path);

        if (!file.exists() || !file.isDirectory()) {
            // 之前不存在
            file.mkdirs();
        }
    }

    /**
     * 获取目录文件大小
     */
    public static long getDirSize(File dir) {
        // Sums file lengths recursively: a missing path gives 0, a plain file gives its own
        // length, and a folder whose listing fails counts as 0.
        if (!dir.exists()) {
            return 0;
        }
        if (!dir.isDirectory()) {
            return dir.length();
        }
        long dirSize = 0;
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                dirSize += getDirSize(file); // 递归调用继续统计
            }
        }
        return dirSize;
    }

    /**
     * Uses binary units: 1572864 gives 1.5MB with at most two decimals, 1536 gives 1KB because the
     * KB value is truncated, and 512 gives 512B.
     */
    public static String size(long size) {
        String hrSize = null;

        long m = size / 1024 / 1024;
        if (m > 0) {
            float tmpSize = size / 1024f / 1024f;
            DecimalFormat df = new DecimalFormat("#.##");
            hrSize = df.format(tmpSize).toString() + "MB";
            return hrSize;
        }
        long k = size / 1024;
        if (k > 0) {
            hrSize = Long.toString(size / 1024) + "KB";
            return hrSize;
        }
        hrSize = size + "B";
        return hrSize;
    }

    public static String getCacheTotalSize(Context context) {
        // Measures only the picture folder; the HTTP cache folder is not included.
        File picSize = new File(getAvailableDir(context));
        long cacheSize = getDirSize(picSize);
        return size(cacheSize);
    }

    /**
     * 清空cache文件夹
     */
    public static void deleteCacheFolder(Context context) {
        delFolder(StorageUtils.getAvailableDir(context));
    }

    /**
     * 删除文件夹以及目录下的文件
     *
     * @param folderPath 被删除目录的文件路径
     */
    public static void delFolder(String folderPath) {
        // Empties the folder first, because File.delete removes only empty folders; any exception
        // is printed and swallowed.
        try {
            // 删除完里面所有内容
            delAllFile(folderPath);
            String filePath = folderPath;
            filePath = filePath.toString();
            java.io.File myFilePath = new java.io.File(filePath);
            // 删除空文件夹
            myFilePath.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定文件夹下所有文件
     *
     * @param path 文件夹完整绝对路径
     *
     */
    public static boolean delAllFile(String path) {
        // Returns true only if at least one subfolder was found. Deleting only plain files leaves
        // it false, and so do a missing path and a path that is not a folder.
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Avoids a doubled separator when the path already ends with one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // Empties each subfolder first so that deleting the folder itself can succeed.
                delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
                delFolder(path + "/" + tempList[i]);// 再删除空文件夹
                flag = true;
            }
        }
        return flag;
    }

}
