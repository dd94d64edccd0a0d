/*
 * Loads plugin parsers (instances of AbstractParser) from jar files with DexClassLoader and keeps
 * one instance per tag. The public getParser first reads a JSON description for the tag from the
 * "plugin_info" shared preferences. It then checks that every listed file is in the private
 * "parsers" directory with the expected MD5, restoring it from a ".back" copy or from http/bt
 * download directories when needed, and creates the named class through its Context constructor.
 * If no new parser is produced, it returns the one already cached for the tag, or else a default
 * parser copied from a raw resource listed in the "plugin_list.json" asset. Load errors and needed
 * restarts reach the BridgeCallback as message maps, while stop and release forward JSON commands
 * to every cached parser.
 */
package com.alvilin.plugincenter.parsers.plugins.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alvilin.plugincenter.parsers.AbstractParser;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginLoader {
    
    private static final String TAG = "PluginLoader";
    
    /**
     * Loaded parsers keyed by tag name; filled only by the public getParser and emptied by
     * release.
     */
    private HashMap<String, AbstractParser> mParserList;
    
    /**
     * Version of the parser held in mParserList under the same tag; default parsers are stored as
     * 0, so any configured version above 0 counts as newer.
     */
    private HashMap<String, Integer> mVersionList;
    
    /**
     * Receiver of the "plugin_load_error" and "need_kill_process" message maps; while it is null
     * those events are only logged or dropped.
     */
    private AbstractParser.BridgeCallback mCallback;
    
    /**
     * Value of "update_directly" that allows replacing a loaded parser in place; it is also the
     * default when the key is absent, so a config without the key allows direct updates.
     */
    private static final int PLUGIN_UPDATE_DIRECTLY_TRUE = 1;
    
    /**
     * Enables the verbose logcat output; set in the constructor when a "/sdcard/Debug" file
     * exists.
     */
    private boolean mDebug = false;
    
    /**
     * Default parser descriptions from the "plugin_list.json" asset, keyed by tag; read lazily on
     * the first default lookup and read again on any later lookup while it is still empty.
     */
    private HashMap<String, DefaultParserHolder> mDefaultParserHolderList;
    
    public PluginLoader() {
        mParserList = new HashMap<String, AbstractParser>();
        mVersionList = new HashMap<String, Integer>();
        mDefaultParserHolderList = new HashMap<String, DefaultParserHolder>();
        // The marker file only toggles logging; an exception from the check is printed and leaves
        // debug off.
        try {
            File file = new File("/sdcard/Debug");
            if(file != null && file.exists()) {
                mDebug = true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public void setBridgeCallback(AbstractParser.BridgeCallback callback) {
        mCallback = callback;
    }
    
    /**
     * Sends {"command":"release"} to each cached parser before clearing all three maps, so the
     * next getParser call reloads everything, including the default list from the assets. An
     * exception from one parser's executeTask ends the loop and the clearing is skipped.
     */
    public void release() {
        try {
            JSONObject json = new JSONObject();
            json.put("command", "release");
            for(AbstractParser parser : mParserList.values()) {
                parser.executeTask(json);
            }
            mParserList.clear();
            mVersionList.clear();
            mDefaultParserHolderList.clear();
            Log.i(TAG, "kill process realse resources ");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Unlike release, this keeps the caches, so the stopped parsers are still returned by
     * getParser afterwards.
     */
    public void stop() {
        try {
            JSONObject json = new JSONObject();
            json.put("command", "stop");
            for(AbstractParser parser : mParserList.values()) {
                parser.executeTask(json);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns "" when the context is null, the tag is empty, no entry exists or reading fails; the
     * caller treats "" as having no stored config. MODE_MULTI_PROCESS lets the read see values
     * another process wrote to the same preferences file.
     */
    private String getParserInfo(Context context, String tagName) {
        String parserInfo = "";
        try {
            if(context != null && !TextUtils.isEmpty(tagName)) {
                SharedPreferences sp = context.getSharedPreferences(
                        "plugin_info", Context.MODE_MULTI_PROCESS);
                parserInfo = sp.getString(tagName, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parserInfo;
    }
    
    private void logcat(String msg) {
        if(mDebug && !TextUtils.isEmpty(msg)) {
            Log.v(TAG, msg);
        }
    }
    
    /**
     * Removes the tag's config with commit, which writes synchronously, so a later getParser call
     * finds no config and goes to the cached or default parser; then tells the callback which tag
     * failed.
     */
    private void onPluginLoadError(Context context, String pluginTag) {
        try {
            SharedPreferences sp = context.getSharedPreferences("plugin_info", Context.MODE_MULTI_PROCESS);
            if(sp != null) {
                sp.edit().remove(pluginTag).commit();
            }
            if(mCallback != null) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("message_type", "plugin_load_error");
                map.put("plugin_tag", pluginTag);
                mCallback.messageEvent(map);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds a parser only when needed: nothing is cached for the tag, or the config version is
     * higher than the cached one and direct updates are allowed. For example, cached version 2 and
     * config version 3 with update_directly 1 gives a reload; with update_directly 0 the callback
     * is asked to kill the process and null comes back, so the caller keeps version 2. Equal or
     * lower versions also return null.
     */
    private AbstractParser getParser(Context context, ParserHolder holder) {
        if(holder != null) {
            boolean needUpdate = false;
            AbstractParser parser = mParserList.get(holder.tagName);
            if(parser != null) {
                Integer version = mVersionList.get(holder.tagName);
                if(version == null || holder.version > version) {
                    if(holder.updateDirectly) {
                        needUpdate = true;
                    } else {
                        notifyKillProcess();
                        Log.i(TAG, "can not update parser " + holder.pluginFileName + " directly .");
                    }
                }
            } else {
                needUpdate = true;
            }
            try {
                // Validation runs only when an update is needed, because it may delete, rename and
                // copy files in the parsers directory; a failed check just logs and returns null,
                // while an exception from createParser also drops the stored config through
                // onPluginLoadError.
                if(needUpdate && checkParserHolderValid(context, holder)) {
                    return createParser(context, holder.pluginFileName, holder.className, holder.useDefaultLib);
                } else {
                    Log.i(TAG, "need update : " + needUpdate + "  tag name : " + holder.tagName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                onPluginLoadError(context, holder.tagName);
            }
        }
        return null;
    }
    
    /**
     * Tries, in order, a newly built parser from the stored config, then the parser already cached
     * for the tag, then the bundled default; isTvBand only changes how the default is matched.
     * Returns null for an empty tag or when none of the three yields a parser.
     */
    public AbstractParser getParser(Context context, String tagName, boolean isTvBand) {
        if(TextUtils.isEmpty(tagName)) {
            return null;
        }
        
        AbstractParser parser = null;
        
        String parserInfo = getParserInfo(context, tagName);
        if(!TextUtils.isEmpty(parserInfo)) {
            ParserHolder holder = getParserHolderFromString(parserInfo);
            if(holder == null) {
                Log.i(TAG, "parsers config error ???????????????");
            } else {
                parser = getParser(context, holder);
                if(parser != null) {
                    // The new parser replaces the cached entry for the tag, and its version is
                    // recorded so that the next call with the same config gets null from the
                    // private getParser and reuses this instance.
                    mParserList.put(tagName, parser);
                    mVersionList.put(tagName, holder.version);
                    logcat("get server parser : " + tagName + "  version : " + holder.version + "  class:" + holder.className);
                    return parser;
                }
            }
        } else {
            // A missing config is reported like a load error: removing the absent key changes
            // nothing, but the callback still receives "plugin_load_error".
            onPluginLoadError(context, tagName);
        }
        
        // Reached when the config was missing, malformed, unchanged in version, blocked from
        // direct update or failed to load.
        parser = mParserList.get(tagName);
        if(parser != null) {
            Log.i(TAG, "it already loaded  parser " + tagName + " return directly");
            return parser;
        } else {
            parser = getDefaultParser(context, tagName, isTvBand);
            if(parser != null) {
                mParserList.put(tagName, parser);
                // Version 0 marks a default parser, so a stored config with any positive version
                // replaces it on a later call.
                mVersionList.put(tagName, 0);
                logcat("get default parser : " + tagName);
            }
        }
        
        return parser;
    }
    
    /**
     * Missing files are ignored and the boolean result of File.delete is not checked.
     */
    private void deleteFile(File file) {
        try {
            if(file != null && file.exists()) {
                logcat("delete file : " + file.getAbsolutePath());
                file.delete();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sent when a newer version cannot be swapped in while running; what to do about it is left to
     * the callback.
     */
    private void notifyKillProcess() {
        try {
            if(mCallback != null) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("message_type", "need_kill_process");
                map.put("kill_process", "true");
                Log.i(TAG, "message notify kill process $$$$$$");
                mCallback.messageEvent(map);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Needs both a description for the tag and an up-to-date copy of its raw resource in the
     * parsers directory before creating the parser.
     */
    private AbstractParser getDefaultParser(Context context, String tagName, boolean isTvBand) {
        if(context == null || TextUtils.isEmpty(tagName)) {
            return null;
        }
        
        if(mDefaultParserHolderList.isEmpty()) {
            readDefaultParserHolderListFromFile(context);
        }
        DefaultParserHolder holder = getDefaultParserHolder(tagName, isTvBand);
        if(holder != null && checkAndCopyDefaultParserFile(context, holder)) {
            return createDefaultParser(context, holder.pluginFileName, holder.className);
        } else {
            Log.i(TAG, "default parser not exists tag : " + tagName);
        }
        
        return null;
    }
    
    private DefaultParserHolder getDefaultParserHolder(String tagName, boolean isTvBand) {
        DefaultParserHolder holder = null;
        if(!TextUtils.isEmpty(tagName)) {
            if(!isTvBand) {
                // match the first default tag contained in the requested tag
                for(String key : mDefaultParserHolderList.keySet()) {
                    if(tagName.contains(key)) {
                        holder = mDefaultParserHolderList.get(key);
                        break;
                    }
                }
            } else {
                // TV lookups need the exact tag name as key.
                holder = mDefaultParserHolderList.get(tagName);
            }
        }
        return holder;
    }
    
    /**
     * Returns true when the file in the parsers directory already has the same MD5 as the raw
     * resource named by resName, or when it has just been copied from it. Returns false when the
     * resource does not exist (identifier 0), the copy fails or an exception occurs.
     */
    private boolean checkAndCopyDefaultParserFile(Context context, DefaultParserHolder holder) {
        boolean result = false;
        if(context != null && holder != null) {
            try {
                int id = context.getResources().getIdentifier(holder.resName, "raw", context.getPackageName());
                if(id != 0) {
                    File file = new File(context.getDir("parsers", Context.MODE_PRIVATE), holder.pluginFileName);
                    if(file.exists()) {
                        String localFileMD5 = getMD5StringOfFile(file);
                        InputStream in = context.getResources().openRawResource(id);
                        String assetsFileMD5 = getMD5StringOfInputStream(in);
                        closeIO(in);
                        if(!TextUtils.isEmpty(localFileMD5)) {
                            if(localFileMD5.equalsIgnoreCase(assetsFileMD5)) {
                                return true;
                            }
                            // A mismatch means the resource content differs; both the jar and its
                            // .dex in the odex directory are removed so that no .dex built from
                            // the old jar remains next to the new copy.
                            deleteFile(file);
                            File odexFile = new File(context.getDir("odex", Context.MODE_PRIVATE), holder.pluginFileName.replace(".jar", ".dex"));
                            deleteFile(odexFile);
                        }
                    }
                    if(!file.exists()) {
                        File dexFile = new File(context.getDir("odex", Context.MODE_PRIVATE), holder.pluginFileName.replace(".jar", ".dex"));
                        deleteFile(dexFile);
                        // copy closes both the resource stream and the file stream.
                        result = copy(context.getResources().openRawResource(id), new FileOutputStream(file));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Uses the app's native library directory (data directory + "/lib") as the library path and
     * the app class loader as parent; any Throwable, including class-loading errors, is printed
     * and gives null instead of propagating.
     */
    private AbstractParser createDefaultParser(Context context, String pluginFileName, String className) {
        File file = new File(context.getDir("parsers", Context.MODE_PRIVATE), pluginFileName);
        if(file != null && file.exists()) {
            try {
                DexClassLoader classLoader = new DexClassLoader(file.getAbsolutePath(),
                        context.getDir("odex", Context.MODE_PRIVATE).getAbsolutePath(),
                        context.getFilesDir().getParent() + "/lib",
                        context.getClassLoader());
                               
                // The class must have a public constructor taking a Context, since getConstructor
                // finds only public constructors.
                Class<AbstractParser> cls = (Class<AbstractParser>) classLoader.loadClass(className);
                Constructor<AbstractParser> constructor = cls.getConstructor(Context.class);
                return constructor.newInstance(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Unlike createDefaultParser, exceptions propagate so that the caller can drop the stored
     * config. Native libraries are searched in the app library directory when useDefaultLib is
     * set, otherwise in the parsers directory next to the jar.
     */
    private AbstractParser createParser(Context context, String pluginFileName, String className, boolean useDefaultLib) throws Exception {
        if(context == null || TextUtils.isEmpty(pluginFileName) || TextUtils.isEmpty(className)) {
            return null;
        }
        File file = new File(context.getDir("parsers", Context.MODE_PRIVATE), pluginFileName);
        if(file.exists()) {
            String path = useDefaultLib ? context.getFilesDir().getParent() + "/lib" : file.getParent();
            DexClassLoader classLoader = new DexClassLoader(file.getAbsolutePath(),
                    context.getDir("odex", Context.MODE_PRIVATE).getAbsolutePath(),
                    path,
                    context.getClassLoader());
            Class<AbstractParser> cls = (Class<AbstractParser>) classLoader.loadClass(className);
            Constructor<AbstractParser> constructor = cls.getConstructor(Context.class);  
            return constructor.newInstance(context);
        } else {
            Log.e(TAG, "create parser error, plugin file " + pluginFileName + " not exists");
        }
        return null;
    }
    
    /**
     * Every listed file must validate; the loop stops at the first failure, so later files are
     * neither checked nor restored. Each check may repair its file as a side effect.
     */
    private boolean checkParserHolderValid(Context context, ParserHolder holder) {
        if(context == null || holder == null) {
            return false;
        }
        boolean valid = true;
        for(ParserEntity entity : holder.fileList) {
            if(!checkParserEntityValid(context, entity)) {
                valid = false;
                break;
            }
        }
        return valid;
    }
    
    /**
     * Sources are tried in order: the file already in parsers with the right MD5, then a
     * "<name>.back" file renamed into place, then the external storage download directories, then
     * the app's own http and bt directories. Before any restore the mismatched jar and its .dex
     * are deleted.
     */
    private boolean checkParserEntityValid(Context context, ParserEntity entity) {
        boolean valid = false;
        if(entity != null) {
            try {
                File localFile = new File(context.getDir("parsers", Context.MODE_PRIVATE), entity.fileName);
                if(md5Match(localFile, entity.md5)) {
                    valid = true;
                    Log.i(TAG, entity.fileName + " exists");
                } else {
                    File dexFile = new File(context.getDir("odex", Context.MODE_PRIVATE), entity.fileName.replace(".jar", ".dex"));
                    deleteFile(dexFile);
                    localFile.delete();
                    File backupFile = new File(context.getDir("parsers", Context.MODE_PRIVATE), entity.fileName + ".back");
                    if(md5Match(backupFile, entity.md5)) {
                        Log.i(TAG, entity.fileName + ".back exists");
                        deleteFile(new File(context.getDir("odex", Context.MODE_PRIVATE), entity.fileName.replace(".jar", ".dex")));
                        // The result of renameTo decides validity; if the rename fails the entity
                        // is invalid and the download directories are not tried.
                        valid = backupFile.renameTo(localFile);
                    } else {
                        if(existsInSdcard(context, entity.fileName, entity.md5) || existsInData(context, entity.fileName, entity.md5)) {
                            valid = true;
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return valid;
    }
    
    /**
     * Looks for "<md5>/<fileName>" under the app's private "http" directory, then "bt", and copies
     * the first match into parsers. Only the source is checked against the MD5; unlike in
     * existsInSdcard, the copy is not hashed again.
     */
    private boolean existsInData(Context context, String fileName, String md5) {
        try {
            String httpPath = context.getDir("http", Context.MODE_PRIVATE).getAbsolutePath() + "/" + md5 + "/" + fileName;
            File toFile = new File(context.getDir("parsers", Context.MODE_PRIVATE), fileName);
            if(md5Match(httpPath, md5)) {
                if(copy(httpPath, toFile.getAbsolutePath())) {
                    Log.i(TAG, "exists in data http dir file name : " + fileName);
                    deleteFile(new File(context.getDir("odex", Context.MODE_PRIVATE), fileName.replace(".jar", ".dex")));
                    return true;
                }
            }
            
            String btPath = context.getDir("bt", Context.MODE_PRIVATE).getAbsolutePath() + "/" + md5 + "/" + fileName;
            if(md5Match(btPath, md5)) {
                if(copy(btPath, toFile.getAbsolutePath())) {
                    Log.i(TAG, "exists in data bit dir file name : " + fileName);
                    deleteFile(new File(context.getDir("odex", Context.MODE_PRIVATE), fileName.replace(".jar", ".dex")));
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Same search under "http" and "bt" on external storage, but after copying, the result is
     * hashed again and must match, so a copy that differs from the expected MD5 is rejected.
     */
    private boolean existsInSdcard(Context context, String fileName, String md5) {
        try {
            String httpPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/http/" + md5 + "/" + fileName;
            File file = new File(context.getDir("parsers", Context.MODE_PRIVATE), fileName);
            if(md5Match(httpPath, md5)) {
                if(copy(httpPath , file.getAbsolutePath()) && md5.equalsIgnoreCase(getMD5StringOfFile(file))) {
                    Log.i(TAG, "exists in sdcard http dir file name : " + fileName);
                    deleteFile(new File(context.getDir("odex", Context.MODE_PRIVATE), fileName.replace(".jar", ".dex")));
                    return true;
                }
            }
            
            String btPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bt/" + md5 + "/" + fileName;
            if(md5Match(btPath, md5)) {
                if(copy(btPath, file.getAbsolutePath()) && md5.equalsIgnoreCase(getMD5StringOfFile(file))) {
                    Log.i(TAG, "exists in sdcard bt dir file name : " + fileName);
                    deleteFile(new File(context.getDir("odex", Context.MODE_PRIVATE), fileName.replace(".jar", ".dex")));
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Copies a file to a path, decompressing it when the source path ends in "gz"; returns false
     * for empty paths, a missing source or any error. The stream-to-stream copy closes both
     * streams.
     */
    private static boolean copy(String srcFilePath, String dstFilePath) {
        boolean copy = false;
        OutputStream out = null;
        if (!TextUtils.isEmpty(srcFilePath) && !TextUtils.isEmpty(dstFilePath)) {
            try {
                File file = new File(srcFilePath);
                if (file.exists()) {
                    out = new FileOutputStream(dstFilePath);
                    InputStream in;
                    if (srcFilePath != null && srcFilePath.endsWith("gz")) {
                        in = new GZIPInputStream(new FileInputStream(srcFilePath));
                    } else {
                        in = new FileInputStream(srcFilePath);
                    }
                    copy = copy(in, out);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                closeIO(out);
            }
        }
        return copy;
    }
    
    /**
     * Takes ownership of both streams and closes them in finally on success and failure; returns
     * true only after every byte was written and flushed. The loop ends when read returns 0 or
     * less.
     */
    public static boolean copy(InputStream in, OutputStream out) {
        
        if (null == in || null == out) {
            closeIO(out);
            closeIO(in);
            return true;
        }
        
        boolean result = false;
        try {
            int len;
            byte[] buffer = new byte[4096];
            while ((len = in.read(buffer)) > 0) {
               out.write(buffer, 0, len);
            }
            buffer = null;
            out.flush();
            result = true;
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            closeIO(out);
            closeIO(in);
        }
        return result;
    }
    
    /**
     * Close errors are printed and swallowed, so cleanup never throws to the caller.
     */
    public static final void closeIO(Closeable io) {
        try {
            if(io != null) {
                io.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Hashes the stream to its end without closing it, leaving that to the caller. Returns null
     * when MD5 is unavailable or reading fails; otherwise 32 uppercase hex characters from
     * byteArray2HexStr.
     */
    public static String getMD5StringOfInputStream(InputStream fis) {
        String md5 = null;
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[4096];
            int len;
            while ((len = fis.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            md5 = byteArray2HexStr(digest.digest());
        } catch (Exception e) {
            md5 = null;
        }
        return md5;
    }
    
    /**
     * For names ending in "gz" the MD5 is taken over the decompressed bytes, so configured MD5s
     * describe uncompressed content. Returns false when the file is missing, the expected MD5 is
     * empty or hashing fails; the comparison ignores case because the computed hash is uppercase.
     */
    private boolean md5Match(File file, String md5) {
        boolean match = false;
        if (file != null) {
            try {
                if (file.exists() && !TextUtils.isEmpty(md5)) {
                	String fileMD5 = null;
                    if (!file.getAbsolutePath().endsWith("gz")) {
                        fileMD5 = getMD5StringOfFile(file);
                    } else {
                    	GZIPInputStream in = new GZIPInputStream(new FileInputStream (file));
                    	fileMD5 = getMD5StringOfInputStream(in);
                    	closeIO(in);
                    }
                	if(!TextUtils.isEmpty(fileMD5) && fileMD5.equalsIgnoreCase(md5)) {
                		match = true;
                	}
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return match;
    }
    
    /**
     * Path overload; an empty path gives false.
     */
    private boolean md5Match(String filePath, String md5) {
        boolean match = false;
        if(!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                match = md5Match(file, md5);
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
        return match;
    }
    
    /**
     * Returns null when the file cannot be opened or read, which the callers treat as a mismatch.
     */
    public static String getMD5StringOfFile(File file) {
        String md5 = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            md5 = byteArray2HexStr(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeIO(in);
        }
        return md5;
    }
    
    /**
     * Lines are appended without separators, so the result is the input with its line breaks
     * removed, which is enough for the JSON asset read here. available() only sizes the builder.
     * Closes the stream and reader and returns "" on error.
     */
    private String getStringFromInputStream(InputStream in) {
        String content = "";
        BufferedReader reader = null;
        try {
            StringBuilder strBuilder = new StringBuilder(in.available());
            reader = new BufferedReader(new InputStreamReader(in));
            String temp = null;
            while((temp = reader.readLine()) != null) {
                strBuilder.append(temp);
            }
            content = strBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeIO(in);
            closeIO(reader);
        }
        return content;
    }
    
    /**
     * Two hex digits per byte, e.g. {0x0A, (byte) 0xFF} becomes "0AFF".
     */
    private static String byteArray2HexStr(byte[] byteArray) {
        StringBuffer buffer = new StringBuffer();
        for (byte b : byteArray) {
            buffer.append(byte2HexStr(b));
        }
        return buffer.toString(); 
    }
    
    private static String byte2HexStr(byte b) {
        // Maps a signed byte to 0..255: -1 becomes 255, then 255/16 = 15 and 255%16 = 15 give "F"
        // and "F"; 10 gives "0" and "A".
        int temp = b < 0 ? b + 256 : b;
        return new StringBuilder().append(Integer.toHexString(temp/16)).append(Integer.toHexString(temp%16)).
                toString().toUpperCase();
    }
    
    /**
     * Cached CPU checks; null means not determined yet.
     */
    private static Boolean sArmPlatform = null;
    private static Boolean sX86Platform = null;

    /**
     * x86 devices report false without reading cpuinfo; otherwise ARM is assumed when
     * "/proc/cpuinfo" contains "vfpv3". The answer is cached after the first call.
     */
    public static boolean isArmPlatform() {
        if (sArmPlatform != null) {
            return sArmPlatform;
        }
        if (isX86Platform()) {
            sArmPlatform = false;
        } else {
            sArmPlatform = isPlatformContainFeature("vfpv3");
        }
        return sArmPlatform;
    }
    
    private static boolean isPlatformContainFeature(String feature) {
        boolean contains = false;
        try {
            String cpuInfo = getStringFromFile(new File("/proc/cpuinfo"), null);
            if(cpuInfo != null && cpuInfo.contains(feature)) {
                contains = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contains;
    }
    
    /**
     * With an empty matchStr, all lines are joined without separators; otherwise only the first
     * line containing matchStr is returned, or "" if none does. The reader is closed even when
     * reading throws.
     */
    public static String getStringFromFile(File file, String matchStr) throws FileNotFoundException, IOException {
        BufferedReader br = new BufferedReader(new FileReader(file));
        StringBuilder sb = new StringBuilder();
        try {
            String temp = null;
            while((temp = br.readLine()) != null) {
                if(TextUtils.isEmpty(matchStr)) {
                    sb.append(temp);
                } else {
                    if(temp.contains(matchStr)) {
                        sb.append(temp);
                        break;
                    }
                }
            }
        } finally {
            br.close();
        }
    
        return sb.toString();
    }
    
    /**
     * Reads the first output line of "getprop ro.product.cpu.abi" and checks it for "x86". If the
     * command fails or prints nothing (readLine gives null), the exception is caught, the cache
     * stays null and false is returned, so the next call runs the command again.
     */
    public static boolean isX86Platform() {
        if (sX86Platform != null) {
            return sX86Platform;
        }
        Process process = null;
        BufferedReader input = null;
        InputStreamReader reader = null;
        try {
            process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
            reader = new InputStreamReader(process.getInputStream());
            input = new BufferedReader(reader);
            String architecture = input.readLine();
            sX86Platform = architecture.contains("x86");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeIO(input);
            closeIO(reader);
            if (process != null) {
                process.destroy();
            }
        }
        return sX86Platform != null && sX86Platform;
    }
    
    /**
     * Entries that fail DefaultParserHolder.isValid are skipped, and a later entry with the same
     * tag replaces an earlier one. A missing asset or unparsable JSON leaves the map unchanged.
     */
    private void readDefaultParserHolderListFromFile(Context context) {
        try {
            if(context != null) {
                AssetManager mgr = context.getAssets();
                InputStream in = mgr.open("plugin_list.json", AssetManager.ACCESS_BUFFER);
                String json = getStringFromInputStream(in);
                logcat(json);
                if(!TextUtils.isEmpty(json)) {
                    JSONArray jsonArray = new JSONArray(json);
                    if(jsonArray.length() > 0) {
                        for(int i = 0; i < jsonArray.length(); i++) {
                            DefaultParserHolder parserHolder = getDefaultParserHolderFromJSONObject(jsonArray.optJSONObject(i));
                            if(parserHolder != null && parserHolder.isValid()) {
                                mDefaultParserHolderList.put(parserHolder.tagName, parserHolder);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Expected shape: {"name": tag, "properties": {"version", "update_directly",
     * "plugin_file_name", "class_name", "use_default_lib"}, "file_list": [{"name", "md5",
     * "cpu"}]}. A missing "properties", unparsable JSON or a holder failing isValid gives null.
     */
    private ParserHolder getParserHolderFromString(String parserInfo) {
        try {
            if(!TextUtils.isEmpty(parserInfo)) {
                JSONObject json = new JSONObject(parserInfo);
                JSONObject propJson = json.optJSONObject("properties");
                if(propJson != null) {
                    ParserHolder holder = new ParserHolder();
                    holder.tagName = json.optString("name");
                    // A missing version reads as 0, which never counts as newer than a cached
                    // default parser (also 0).
                    holder.version = propJson.optInt("version");
                    holder.updateDirectly = propJson.optInt("update_directly", 
                            PLUGIN_UPDATE_DIRECTLY_TRUE) == PLUGIN_UPDATE_DIRECTLY_TRUE;
                    holder.pluginFileName = propJson.optString("plugin_file_name");
                    holder.className = propJson.optString("class_name");
                    holder.fileList = getFileListFromJSONArray(json.optJSONArray("file_list"));
                    int useDefaultLib = propJson.optInt("use_default_lib", 0);
                    // Only the value 1 selects the app library directory; any other value keeps
                    // the parsers directory.
                    holder.useDefaultLib = useDefaultLib == 1;
                    if(holder.isValid()) {
                        return holder;
                    }
                }
            }
        } catch(Throwable t) {
            t.printStackTrace();
        }
        return null;
    }
    
    /**
     * Returns null for a missing or empty array, which makes the holder invalid. Entries without a
     * name or md5, or with an unsupported cpu, are dropped; if all are dropped the empty list also
     * makes the holder invalid.
     */
    private ArrayList<ParserEntity> getFileListFromJSONArray(JSONArray jsonArray) {
        ArrayList<ParserEntity> fileList = null;
        if(jsonArray != null && jsonArray.length() > 0) {
            fileList = new ArrayList<ParserEntity>();
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject fileJson = jsonArray.optJSONObject(i);
                if(fileJson != null) {
                    ParserEntity entity = new ParserEntity();
                    entity.fileName = fileJson.optString("name");
                    entity.md5 = fileJson.optString("md5");
                    entity.cpu = fileJson.optString("cpu");
                    if(entity.isValid()) {
                        fileList.add(entity);
                    }
                }
            }
        }
        return fileList;
    }
    
    /**
     * Expected shape: {"name": tag, "default": {"class": class name, "name": jar file name,
     * "file": raw resource name}}; without "default" the holder fails isValid and null is
     * returned.
     */
    private DefaultParserHolder getDefaultParserHolderFromJSONObject(JSONObject json) {
        if(json != null) {
            DefaultParserHolder holder = new DefaultParserHolder();
            holder.tagName = json.optString("name");
            JSONObject defaultJson = json.optJSONObject("default");
            if(defaultJson != null) {
                holder.className = defaultJson.optString("class");
                holder.pluginFileName = defaultJson.optString("name");
                holder.resName = defaultJson.optString("file");
            }
            if(holder.isValid()) {
                return holder;
            } else {
                Log.i(TAG, "invalid local plugin tag : " + holder.tagName);
            }
        }
        return null;
    }
    
    /**
     * Plugin description from the shared preferences: fileList holds every file that must be
     * present with its MD5, and pluginFileName is the jar the class is loaded from.
     */
    class ParserHolder {
        String tagName;
        int version;
        boolean updateDirectly = true;
        String pluginFileName;
        String className;
        ArrayList<ParserEntity> fileList;
        boolean useDefaultLib = false;
        
        boolean isValid() {
            if(TextUtils.isEmpty(tagName) || TextUtils.isEmpty(className) || TextUtils.isEmpty(pluginFileName)||
                    fileList == null || fileList.isEmpty()) {
                return false;
            }
            return true;
        }
    }
    
    /**
     * One file of a config with its expected MD5; cpu limits the entry to certain processors.
     */
    class ParserEntity {
        String fileName;
        String md5;
        String cpu;
        
        boolean isValid() {
            if(TextUtils.isEmpty(fileName) || TextUtils.isEmpty(md5) || !isCpuSupport()) {
                return false;
            }
            return true;
        }
        
        /**
         * An empty cpu or "all" matches any device; otherwise cpu is a colon-separated list such
         * as "arm:x86", and the entry is supported when any listed name matches the device. Names
         * other than "arm" and "x86" never match.
         */
        private boolean isCpuSupport() {
            boolean cpuSupport = false;
            if(!TextUtils.isEmpty(cpu)) {
                if("all".equalsIgnoreCase(cpu)) {
                    cpuSupport = true;
                } else {
                    String[] cpuList = cpu.split(":");
                    for(String cpuName : cpuList) {
                        if("arm".equalsIgnoreCase(cpuName) && PluginLoader.isArmPlatform()) {
                            cpuSupport = true;
                        } else if("x86".equalsIgnoreCase(cpuName) && PluginLoader.isX86Platform()) {
                            cpuSupport = true;
                        }
                    }
                }
            } else {
                cpuSupport = true;  
            }
            return cpuSupport;
        }
    }
    
    /**
     * Bundled fallback plugin: resName names the raw resource, pluginFileName the file it is
     * copied to in the parsers directory, and className the class to create.
     */
    class DefaultParserHolder {
        String className;
        String pluginFileName;
        String resName;
        String tagName;
        
        boolean isValid() {
            if(TextUtils.isEmpty(className) || TextUtils.isEmpty(tagName) || TextUtils.isEmpty(pluginFileName) || 
                    TextUtils.isEmpty(resName)) {
                return false;
            }
            return true;
        }
    }
    
}
