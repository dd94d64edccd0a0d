/*
 * Holds one ad order from the server response: ids and duration, click and exposure report
 * addresses, rich-media and download settings, the playable video file and an optional pause
 * image. Every field is written through a setter and starts as null, zero or false until something
 * fills it. AdPing.doEmptyPing reads the report item of an order to send its empty-order report.
 */
package com.tencent.ads.data;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 广告服务器返回的一条广告(订单)
 */
public class AdItem {

	// order_id, 1 表示空单
	private long oid;
	private String vid;
	private String cs;
	private int duration;
	private String clickUrl;
	private int width;
	private int height;
	private String md5;
	private String noClick;
	private String controlParams;
	/**
	 * Download addresses of the order itself; AdVideoItem keeps its own url list for the video
	 * file.
	 */
	private ArrayList<String> urlList;
	private int lcount;

	/**
	 * Exposure report. doEmptyPing sends nothing when this is null or its url is empty; otherwise
	 * it sends the response vid and cover id with it.
	 */
	private ReportItem reportItem;
	/**
	 * Further exposure reports, each with its own url and trigger time.
	 */
	private ReportItem[] reportUrlOther;
	private ReportItem[] reportSdkItem;
	private ReportClickItem[] reportClickItems;

	private boolean isRichMediaAd;
	private String richMediaUrl;
	private String openUrlType;
	private String clickTextDesc;
	private String middlePageJsonUrl;
	private boolean isDownload;
	/**
	 * Application details used when the order is a download ad (see setIsDownload).
	 */
	private DownloadItem downloadItem;

	/**
	 * Video file to play, including its local save path and whether it is already cached.
	 */
	private AdVideoItem adVideoItem;
	/**
	 * Decoded bitmap, held in memory for as long as this item is referenced.
	 */
	private Bitmap pauseAdImage;

	public long getOid() {
		return oid;
	}

	public void setOid(long oid) {
		this.oid = oid;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getCs() {
		return cs;
	}

	public void setCs(String cs) {
		this.cs = cs;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setNoClick(String noClick) {
		this.noClick = noClick;
	}

	public void setControlParams(String controlParams) {
		this.controlParams = controlParams;
	}

	public ArrayList<String> getUrlList() {
		return urlList;
	}

	public void setUrlList(ArrayList<String> urlList) {
		this.urlList = urlList;
	}

	public void setLcount(int lcount) {
		this.lcount = lcount;
	}

	public ReportItem getReportItem() {
		return reportItem;
	}

	public void setReportItem(ReportItem reportItem) {
		this.reportItem = reportItem;
	}

	public ReportItem[] getReportUrlOther() {
		return reportUrlOther;
	}

	public void setReportUrlOther(ReportItem[] reportUrlOther) {
		this.reportUrlOther = reportUrlOther;
	}

	public void setReportSdkItem(ReportItem[] reportSdkItem) {
		this.reportSdkItem = reportSdkItem;
	}

	public void setReportClickItems(ReportClickItem[] reportClickItems) {
		this.reportClickItems = reportClickItems;
	}

	public void setRichMediaAd(boolean isRichMediaAd) {
		this.isRichMediaAd = isRichMediaAd;
	}

	public void setRichMediaUrl(String richMediaUrl) {
		this.richMediaUrl = richMediaUrl;
	}

	public void setOpenUrlType(String openUrlType) {
		this.openUrlType = openUrlType;
	}

	public void setClickTextDesc(String clickTextDesc) {
		this.clickTextDesc = clickTextDesc;
	}

	public void setMiddlePageJsonUrl(String middlePageJsonUrl) {
		this.middlePageJsonUrl = middlePageJsonUrl;
	}

	public void setIsDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public DownloadItem getDownloadItem() {
		return downloadItem;
	}

	public void setDownloadItem(DownloadItem downloadItem) {
		this.downloadItem = downloadItem;
	}

	public AdVideoItem getAdVideoItem() {
		return adVideoItem;
	}

	public void setAdVideoItem(AdVideoItem adVideoItem) {
		this.adVideoItem = adVideoItem;
	}

	public Bitmap getPauseAdImage() {
		return pauseAdImage;
	}

	public void setPauseAdImage(Bitmap pauseAdImage) {
		this.pauseAdImage = pauseAdImage;
	}
}
