/*
 * Java handle for a download record that lives in native memory: the constructor passes the native
 * reference to IRefObject, and every accessor is a JNI method that reads or writes the native
 * record. New instances come from the static native factories rather than from Java code. The SCR_
 * constants are the reason codes exchanged through getSCReason and setSCReason.
 */
package com.tencent.nonp2pproxy;

import com.tencent.httpproxy.api.IDownloadRecord;

import pi.IRefObject;

public class DownloadRecord extends IRefObject implements IDownloadRecord {
	/**
	 * The codes are not contiguous: 9 is skipped, and SCR_UNKNOWN is 100.
	 */
	public final static int SCR_NO_ERROR = 0;
	public final static int SCR_ACCESS_STORAGE_FAILED = 1;
	public final static int SCR_STORAGE_FULL = 2;
	public final static int SCR_NETWORK_FORBIDDEN = 3;
	public final static int SCR_NETWORK_BAD = 4;
	public final static int SCR_URL_ERR = 5;
	public final static int SCR_IP_FORBIDDEN = 6;
	public final static int SCR_APP_EXIST = 7;
	public final static int SCR_OUT_OF_MEMORY = 8;
	public final static int SCR_UPDATE_FAILED = 10;
	public final static int SCR_UPDATE_DBERROR = 11;
	public final static int SCR_COPYRIGHT_LIMIT = 12;
	public final static int SCR_UNKNOWN = 100;

	/**
	 * Protected, so outside code cannot wrap an arbitrary reference value.
	 */
	protected DownloadRecord(long ref) {
		super(ref);
	}
    public static native DownloadRecord create();
    public static native DownloadRecord createEx(int type, String id, String id1);
    /**
     * Builds a record id natively from a vid and a format string.
     */
    public static native String makeId(String vid, String format);
    @Override
    public native String getRecordId();
    @Override
    public native int getCurrState();
    @Override
    public native void setCurrState(int state);
    @Override
    public native long getCurrFileSize();
    @Override
    public native void setCurrFileSize(long size);
    @Override
    public native int getDownloadSpeed();
    @Override
    public native String getVideoPath();
    @Override
    public native void setVideoPath(String path);
    @Override
    public native long getCreateTimestamp();
    @Override
    public native String getVideoName();
    @Override
    public native void setVideoName(String name);
    @Override
    public native String getCoverId();
    @Override
    public native void setCoverId(String id);
    @Override
    public native String getEpisodeId();
    @Override
    public native void setEpisodeId(String id);
    @Override
    public native String getEpisodeName();
    @Override
    public native void setEpisodeName(String name);
    @Override
    public native String getFormat();
    @Override
    public native void setFormat(String fmt);
    @Override
    public native String getImageUrl();
    @Override
    public native void setImageUrl(String url);
    @Override
    public native String getEpisodeUrl();
    @Override
    public native void setEpisodeUrl(String url);
    @Override
    public native void setModuleId(int id);
    @Override
    public native int getModuleId();
    @Override
    public native long getTotalFileSize();
    @Override
    public native void setTotalFileSize(long size);
    @Override
    public native int getTaskId();
    /**
     * Returns one of the SCR_ codes above.
     */
    @Override
    public native int getSCReason();
    @Override
    public native void setSCReason(int reason);
    @Override
    public native int getType();
    @Override
    public native void setType(int type);
    @Override
    public native int getDuration();
    @Override
    public native String getStorage();	   
}
