/*
 * Fetches and parses the ad XML for a video request: each constructor builds a parameter map with
 * AdPing and passes it to parseData. When SLog.enableLog is set, parseData first tries an XML file
 * on external storage, and otherwise asks the network for the document. It then builds one AdItem
 * per /root/adList/item node, including its report lists and the fields found in the richdata JSON
 * of its params element. When adaptor is nonzero, ad-location and adGetv values are also read from
 * the same document. All work runs inside the constructor, so the getters only return stored
 * results.
 */
package com.tencent.ads.data;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.ads.network.InternetService;
import com.tencent.ads.service.AdConfig;
import com.tencent.ads.service.AdPing;
import com.tencent.ads.service.AdStore;
import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.Utils;
import com.tencent.ads.utility.XmlParser;
import com.tencent.ads.view.AdRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 广告信息
 */
public class VideoInfo {

	//广告请求
	private AdRequest req = null;
	//广告文档
	private Document doc = null;
	//广告信息
	private AdItem[] adItemArray = null;
	/**
	 * Filled only by parseAidInfo, so it stays null unless adaptor is nonzero.
	 */
	private String adFlag = null;
	//aid
	private String aid = null;
	//oaid
	private String oaid = null;
	/**
	 * Given directly by the first constructor; on the adaptor path it is replaced by the text of
	 * /root/adLoc/duration.
	 */
	private String videoDuration = null;
	/**
	 * Kept as the raw text of /root/adLoc/isvip and returned unchanged by isVip().
	 */
	private String isVip = null;
	private String vid2aid = null;
	
	/**
	 * This field and the next four come from /root/adGetv in parseVmindInfo and stay at their
	 * defaults when adaptor is 0.
	 */
	private String oid2url = null;
	/**
	 * Remains 0 unless the merged element's text passes Utils.isNumeric.
	 */
	private int merged = 0;
	private String hlsUrl = null;
	private String br = null;
	private String id = null;
	
	private String tpid = null;
	/**
	 * A nonzero value turns on parseAidInfo and parseVmindInfo; the first constructor never sets
	 * it, so it stays 0 there.
	 */
	private int adaptor = 0;
	
	/**
	 * Endpoint that requestInfo sends the request to.
	 */
	private String videoInfoURL = null;
	
	// display_code of rich media ads
	private static final String RICH_MEDIA = "RichMediaFront";
	
	/**
	 * Builds the request map from the given aid, oaid and duration and parses the response right
	 * away; adaptor stays 0, so only the ad items are read.
	 */
	public VideoInfo(AdRequest req, String aid, String oaid, String videoDuration) {
		this.req = req;
		this.aid = aid;
		this.oaid = oaid;
		this.videoDuration = videoDuration;
		this.adItemArray = null;
		// Must be assigned before parseData, because requestInfo reads it during the call.
		this.videoInfoURL = AdConfig.getInstance().getOidUrl();
		Map<String, String> map = AdPing.getLViewMap(req, aid, oaid, videoDuration);
		parseData(map);
	}
	
	/**
	 * Builds the request map from the adaptor value; because adaptor is nonzero here, ad-location
	 * and adGetv fields are also parsed.
	 */
	public VideoInfo(AdRequest req, int adaptor) {
		this.req = req;
		this.adaptor = adaptor;
		this.adItemArray = null;
		this.videoInfoURL = AdConfig.getInstance().getOidUrl();
		Map<String, String> map = AdPing.getLViewMap(req, adaptor);
		parseData(map);
	}
	
	/**
	 * Chooses the document source and fills adItemArray; if no document is obtained, adItemArray
	 * stays null and only a log line is written.
	 */
	private void parseData(Map<String, String> map){
		//本地调试
			if (SLog.enableLog) {
				// With logging on, a local test file takes precedence; the network request below
				// runs only when no local document was produced.
				this.doc = requestLocalInfo(map.get("ad_type"), req.getVid());
			}
			if (null == doc) 
			{
		    	doc = requestInfo(map);
			}
				
		    if (null != doc) 
		    {
		    	adItemArray = parseAdItem(doc);
		    } 
		    else 
		    {
		    	SLog.d("VideoInfo doc is null");
		    }
	}
	
	/**
	 * Looks in <external storage>/tad/<package name>/test/ for <adType>_<vid>.xml first and then
	 * <adType>.xml. Returns null when neither file exists; on any exception the stack trace is
	 * printed and whatever doc holds is returned, which is null if parsing did not finish.
	 */
	private Document requestLocalInfo(String tadType, String vid){
		Document doc = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
			String pathname = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + "tad" + File.separator
					+ Utils.CONTEXT.getApplicationContext().getPackageName()
					+ File.separator + "test" + File.separator;
			File file = new File(pathname);
			// Creates the test directory when it is missing, so files can be placed there for
			// later runs; lookup then continues and normally returns null.
			if (!file.exists())
				file.mkdirs();
			File xml = new File(pathname+tadType+"_"+vid+".xml");
			if (!xml.exists()) {
				xml = new File(pathname+tadType+".xml");
			}
			if (!xml.exists()) {
				return null;
			}
			InputStream is = new FileInputStream(xml);
			// The finally block closes the stream even when parse throws.
			try {
				doc = builder.parse(is);
			} finally {
				is.close();
			}
        } catch (Exception e) {
			e.printStackTrace();
        }
        return doc;
	}
	
	/**
	 * Copies the /root/adLoc values into fields, overwriting the aid, oaid and duration.
	 */
	private void parseAidInfo(Document doc){
		videoDuration = XmlParser.getNodeTextValue(doc, "/root/adLoc/duration");
		isVip = XmlParser.getNodeTextValue(doc, "/root/adLoc/isvip");
		adFlag = XmlParser.getNodeTextValue(doc, "/root/adLoc/adFlag");
		aid = XmlParser.getNodeTextValue(doc, "/root/adLoc/aid");
		oaid = XmlParser.getNodeTextValue(doc, "/root/adLoc/oaid");
		vid2aid = XmlParser.getNodeTextValue(doc, "/root/adLoc/vid2aid");
		tpid = XmlParser.getNodeTextValue(doc, "/root/adLoc/tpid");
	}
	
	/**
	 * Reads the /root/adGetv values; merged is parsed only when numeric, and the string fields
	 * take whatever text the parser returns.
	 */
	private void parseVmindInfo(Document doc){
		String mer = XmlParser.getNodeTextValue(doc, "/root/adGetv/merged");
		if (Utils.isNumeric(mer)) {
			merged = Integer.parseInt(mer);
		}
		oid2url = XmlParser.getNodeTextValue(doc, "/root/adGetv/oid2url");
		hlsUrl = XmlParser.getNodeTextValue(doc, "/root/adGetv/m3u8");
		br = XmlParser.getNodeTextValue(doc, "/root/adGetv/br");
		id = XmlParser.getNodeTextValue(doc, "/root/adGetv/id");
	}
	
	/**
	 * Turns each /root/adList/item node into an AdItem in document order, so an empty list gives
	 * an empty array rather than null.
	 */
	private AdItem[] parseAdItem(Document doc) {
		String itemXpath = "/root/adList/item[*]";
		ArrayList<Node> nlist = XmlParser.getNodeList(doc, itemXpath);
		ArrayList<AdItem> itemList = new ArrayList<AdItem>();
		String oidXpath = "item/order_id";
		String displayXpath = "item/display_code";
		String vidXpath = "item/image/vid";
		String durationXpath = "item/duration";
		String linkXpath = "item/link";
		String rptUrlXpath = "item/reportUrl";
		String rptTimeXpath = "item/ReportTime";
		String urlListXpath = "item/image/url[*]";
		String widthXpath = "item/image/width";
		String heightXpath = "item/image/height";
		String md5Xpath = "item/image/md5";
		String csXpath = "item/image/cs";
		String noClickXpath = "item/no_click";
		String controlParamsXpath = "item/params";
		// One-based position of the item in the list: the first item gets 1, the second 2, and so
		// on.
		int lcount = 1;
		for (Node node : nlist) {
			AdItem adItem = new AdItem();
			String oid = XmlParser.getNodeTextValue(node, oidXpath);
			String displayCode = XmlParser.getNodeTextValue(node, displayXpath);
			String vvid = XmlParser.getNodeTextValue(node, vidXpath);
			String duration = XmlParser.getNodeTextValue(node, durationXpath);
			String clickUrl = XmlParser.getNodeTextValue(node, linkXpath);
			String rptUrl = XmlParser.getNodeTextValue(node, rptUrlXpath);
			String rptTime = XmlParser.getNodeTextValue(node, rptTimeXpath);
			String width = XmlParser.getNodeTextValue(node, widthXpath);
			String height = XmlParser.getNodeTextValue(node, heightXpath);
			String md5 = XmlParser.getNodeTextValue(node, md5Xpath);
			String cs = XmlParser.getNodeTextValue(node, csXpath);
			String noClick = XmlParser.getNodeTextValue(node, noClickXpath);
			String controlParams = XmlParser.getNodeTextValue(node, controlParamsXpath);
			ArrayList<String> urlList = XmlParser.getNodeTextValueList(node, urlListXpath);

			// Values that Utils.isNumeric rejects get defaults, so the parseInt and parseLong
			// calls below receive digits; oid falls back to 1, while the others fall back to 0.
			if (!Utils.isNumeric(rptTime)) {
				rptTime = "0";
			}
			if (!Utils.isNumeric(duration)) {
				duration = "0";
			}
			if (!Utils.isNumeric(width)) {
				width = "0";
			}
			if (!Utils.isNumeric(height)) {
				height = "0";
			}
			if (!Utils.isNumeric(oid)) {
				oid = "1";
			}
			// Empty string instead of null, so setNoClick always gets a non-null value.
			if (noClick == null) {
				noClick = "";
			}

				// Each report list is parsed from the same item node; entries with unusable values
				// are dropped rather than defaulted.
				ReportItem[] urlItemArray = parseReportUrlOther(node);
				ReportItem[] urlSdkItemArray = parseReportUrlSdk(node);
				ReportClickItem[] clickItemArray = parseReportClickUrl(node);

				ReportItem reportItem = new ReportItem(rptUrl,
						Integer.parseInt(rptTime));
				adItem.setOid(Long.parseLong(oid));
				adItem.setVid(vvid);
				adItem.setCs(cs);
				adItem.setDuration(Integer.parseInt(duration));
				adItem.setClickUrl(clickUrl);
				adItem.setReportItem(reportItem);
				adItem.setReportUrlOther(urlItemArray);
				adItem.setReportSdkItem(urlSdkItemArray);
				adItem.setReportClickItems(clickItemArray);
				adItem.setWidth(Integer.parseInt(width));
				adItem.setHeight(Integer.parseInt(height));
				adItem.setMd5(md5);
				adItem.setNoClick(noClick);
				adItem.setControlParams(controlParams);
				adItem.setUrlList(urlList);
				adItem.setLcount(lcount++);
				// Only an exact match of display_code with RICH_MEDIA marks the item as rich
				// media.
				if (RICH_MEDIA.equals(displayCode)) {
					adItem.setRichMediaAd(true);
				}
				// processing controlParams
				handleControlParams(adItem, controlParams);
				itemList.add(adItem);
		}
			// Runs once per document after the loop, since these values sit outside the item list.
			if (adaptor != 0) {
				parseAidInfo(doc);
				parseVmindInfo(doc);
			}
		return itemList.toArray(new AdItem[itemList.size()]);
	}
	
	/**
	 * Collects reportUrlOther entries; an entry is kept only when its url is present and its
	 * reporttime passes Utils.isNumeric.
	 */
	private ReportItem[] parseReportUrlOther(Node parentNode) {
		String rptItemXpath = "item/reportUrlOther/reportitem[*]";
		ArrayList<Node> nlist = XmlParser.getNodeList(parentNode, rptItemXpath);
		ArrayList<ReportItem> rptList = new ArrayList<ReportItem>();
		String urlXpath = "reportItem/url";
		String timeXpath = "reportItem/reporttime";
		for (Node node : nlist) {
			String url = XmlParser.getNodeTextValue(node, urlXpath);
			String rptTime = XmlParser.getNodeTextValue(node, timeXpath);
			if (null != url && null != rptTime ) {
				if (Utils.isNumeric(rptTime)) {
					rptList.add(new ReportItem(url, Integer.parseInt(rptTime)));
				}
			}
		}
		SLog.v("parseReportUrlOther: "+rptList);
		return rptList.toArray(new ReportItem[rptList.size()]);
	}
	
	/**
	 * Same rules as parseReportUrlOther, applied to the reportUrlSDK entries.
	 */
	private ReportItem[] parseReportUrlSdk(Node parentNode) {
		String rptItemXpath = "item/reportUrlSDK/reportitem[*]";
		ArrayList<Node> nlist = XmlParser.getNodeList(parentNode, rptItemXpath);
		ArrayList<ReportItem> rptList = new ArrayList<ReportItem>();
		String urlXpath = "reportItem/url";
		String timeXpath = "reportItem/reporttime";
		for (Node node : nlist) {
			String url = XmlParser.getNodeTextValue(node, urlXpath);
			String rptTime = XmlParser.getNodeTextValue(node, timeXpath);
			if (null != url && null != rptTime) {
				if (Utils.isNumeric(rptTime)) {
					rptList.add(new ReportItem(url, Integer.parseInt(rptTime)));
				}
			}
		}
		
		SLog.v("parseReportUrlSdk: "+rptList);
		return rptList.toArray(new ReportItem[rptList.size()]);
	}
	
	/**
	 * Collects click-report entries; an entry is kept only when it has a url and both reporttype
	 * and clicktype pass Utils.isNumeric.
	 */
	private ReportClickItem[] parseReportClickUrl(Node parentNode) {
		String rptItemXpath = "item/clickReportUrlOther/reportitem[*]";
		ArrayList<Node> nlist = XmlParser.getNodeList(parentNode, rptItemXpath);
		ArrayList<ReportClickItem> rptList = new ArrayList<ReportClickItem>();
		String urlXpath = "reportItem/url";
		String rptTypeXpath = "reportItem/reporttype";
		String clickTypeXPath = "reportItem/clicktype";
		for (Node node : nlist) {
			String url = XmlParser.getNodeTextValue(node, urlXpath);
			String rptType = XmlParser.getNodeTextValue(node, rptTypeXpath);
			String clickType = XmlParser.getNodeTextValue(node, clickTypeXPath);
			if (null != url && null != rptType && Utils.isNumeric(rptType) && Utils.isNumeric(clickType)) {
					ReportClickItem clickItem = new ReportClickItem();
					clickItem.setClickType(Integer.parseInt(clickType));
					clickItem.setReportType(Integer.parseInt(rptType));
					clickItem.setUrl(url);
					rptList.add(clickItem);

			}
		}
		
		SLog.v("parseReportClickUrl: "+rptList);
		return rptList.toArray(new ReportClickItem[rptList.size()]);
	}
	
	
	/**
	 * Reads the richdata parameter from controlParams, URL-decodes it as UTF-8 and parses it as
	 * JSON. Its plugins value is itself a JSON string that is parsed again. Any exception is
	 * swallowed, so fields set before the failure remain on the item and the rest are skipped.
	 */
	private void handleControlParams(AdItem adItem, String controlParams){
		if (null == adItem || TextUtils.isEmpty(controlParams)) {
			return;
		}
		String richData = Utils.getValueFromLink(controlParams, "richdata");
		if (!TextUtils.isEmpty(richData)) {
			// processing richdata, decode the first
			try {
				richData = URLDecoder.decode(richData, "utf-8");
				SLog.v("richData: "+richData);
				// plugins
				JSONObject jsonObject = new JSONObject(richData);	
				if (jsonObject.has("plugins")) {
					String plugins = jsonObject.getString("plugins");
					JSONObject pluginsJson = new JSONObject(plugins);
					// open_url_type
					if (pluginsJson.has("open_url_type")) {
						String openUrlType = pluginsJson.getString("open_url_type");
						adItem.setOpenUrlType(openUrlType);
					}
					// click_text_desc
					if (pluginsJson.has("click_text_desc")) {
						String clickTextDesc = pluginsJson.getString("click_text_desc");
						adItem.setClickTextDesc(clickTextDesc);
					}
					// creative_click_map
					if (pluginsJson.has("creative_click_map")) {
						String clickMap = pluginsJson.getString("creative_click_map");
						JSONObject clickJsonObject = new JSONObject(clickMap);
						String clickUrl = adItem.getClickUrl();
						// The cid query value of the click URL is used as the key. For example, a
						// click URL with cid=123 and a map of {"123":"a.json"} gives the template
						// URL followed by a.json.
						String cid = Utils.getValueFromLink(clickUrl, "cid");
						if (clickJsonObject.has(cid)) {
							String jsonStr = clickJsonObject.getString(cid);
							String jsonUrl = AdConfig.getInstance().getTemplateUrl() + jsonStr;
							adItem.setMiddlePageJsonUrl(jsonUrl);
						}
					}
					// isdownload
					if (pluginsJson.has("isdownload")) {
						String isDownloadStr = pluginsJson.getString("isdownload");
						// Only the string "1" turns on downloading. The DownloadItem is attached
						// first, so each optional field below is added only when present and
						// valid.
						if ("1".equals(isDownloadStr)) {
							adItem.setIsDownload(true);
							DownloadItem downloadItem = new DownloadItem();
							adItem.setDownloadItem(downloadItem);
							if (pluginsJson.has("pname")) {
								String pname = pluginsJson.getString("pname");
								downloadItem.setPname(pname);
							}
							if (pluginsJson.has("versioncode")) {
								String versioncodeStr = pluginsJson.getString("versioncode");
								// A non-numeric versioncode is ignored, leaving the DownloadItem
								// default.
								if (Utils.isNumeric(versioncodeStr)) {
									int versionCode = Integer.parseInt(versioncodeStr);
									downloadItem.setVersionCode(versionCode);
								}
							}
							if (pluginsJson.has("channelid")) {
								String channelid = pluginsJson.getString("channelid");
								downloadItem.setChannelId(channelid);
							}
							if (pluginsJson.has("autodownload")) {
								String autoDownloadStr = pluginsJson.getString("autodownload");
								if ("1".equals(autoDownloadStr)) {
									downloadItem.setAutoDownload(true);
								}
							}
							if (pluginsJson.has("autoinstall")) {
								String autoInstallStr = pluginsJson.getString("autoinstall");
								if ("1".equals(autoInstallStr)) {
									downloadItem.setAutoInstall(true);
								}
							}
						}
					}
					// richMediaUrl
					if (pluginsJson.has("richMediaUrl")) {
						String richMediaUrl = pluginsJson.getString("richMediaUrl");
						adItem.setRichMediaUrl(richMediaUrl);
					}
				}
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Sends the map to videoInfoURL with the stored login cookie, with data encryption and the
	 * retry parameter turned on. It returns whatever InternetService.httpGetXml gives back; a null
	 * result makes parseData log and leave adItemArray null.
	 */
	private Document requestInfo(Map<String, String> map) {
		AdHttpRequest httpReq = new AdHttpRequest(videoInfoURL);
		httpReq.setCookie(AdStore.getInstance().getLoginCookie());
		httpReq.setNeedEncryptData(true);
		httpReq.setNeedRetryParam(true);
		httpReq.setDataMap(map);
		return InternetService.httpGetXml(httpReq);
	}

	public Document getDocument() {
		return doc;
	}
	
	/**
	 * Returns null when no document was obtained, and an empty array when the document had no
	 * items.
	 */
	public AdItem[] getAdItem() {
		return adItemArray;
	}
	
	public AdRequest getReq() {
		return req;
	}
	public String getAid() {
		return aid;
	}
	public String getOaid() {
		return oaid;
	}
	/**
	 * Returns the raw isvip text, not a boolean, and stays null unless the adaptor path ran.
	 */
	public String isVip() {
		return isVip;
	}
	public String getAdFlag() {
		return adFlag;
	}
	public String getVideoDuration() {
		return videoDuration;
	}
	public String getVid2aid() {
		return vid2aid;
	}

	public String getOid2url() {
		return oid2url;
	}

	public String getHlsUrl() {
		return hlsUrl;
	}

	public String getBr() {
		return br;
	}

	public String getId() {
		return id;
	}
	
	public int getMerged() {
		return merged;
	}
	
	public String getTpid() {
		return tpid;
	}
}
