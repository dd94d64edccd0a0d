/*
 * Picks app folders: external storage when it is mounted and the platform returns a folder,
 * otherwise internal storage, creating the named subfolder when needed.
 */
package pi.android;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * FileSystem - 应用的存储目录: 外部存储可用时用外部目录, 否则用内部目录
 */
public class FileSystem
{
    /**
     * 文件目录 name
     */
    public static File getProperDirectory(Context context, String name)
    {
        // getExternalFilesDir can still return null while storage is mounted; that case falls back
        // to the internal files folder.
        File dir = isExternalMounted() ? context.getExternalFilesDir(name) : null;
        return dir != null ? dir : getInternalDirectory(context, name);
    }

    /**
     * 缓存目录 name
     */
    public static File getProperCacheDirectory(Context context, String name)
    {
        File root = isExternalMounted() ? context.getExternalCacheDir() : null;
        return makeDirectory(root != null ? root : context.getCacheDir(), name);
    }

    /**
     * 内部存储的文件目录 name
     */
    public static File getInternalDirectory(Context context, String name)
    {
        return makeDirectory(context.getFilesDir(), name);
    }

    private static boolean isExternalMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static File makeDirectory(File root, String name)
    {
        File dir = new File(root, name);
        // The path is returned whether mkdirs made the folder, found it already there or could not
        // make it.
        dir.mkdirs();
        return dir;
    }
}
