/*
 * Builds an AdResponse for one AdRequest. It first resolves the video's aid and oaid, then applies
 * the VIP and minimum-duration rules, then fetches the ad item array. From there it prepares
 * either a pause-ad image or a playback source for each item. doRequest drives the flow and hands
 * off to getPauseAd for type 2, or to getvMind for types 1 and 3 when there is no HLS URL and the
 * result is not merged. Stage timings and cache hits go into the request's AdMonitor along the
 * way; failures throw AdException with an ErrorCode, and a cancel() seen at either check point
 * makes doRequest return null.
 */
package com.tencent.ads.service;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.ads.data.AdItem;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.data.AidInfo;
import com.tencent.ads.data.CacheHit;
import com.tencent.ads.data.VidInfo;
import com.tencent.ads.data.VideoInfo;
import com.tencent.ads.utility.AdVideoCache;
import com.tencent.ads.utility.ImageCache;
import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.Utils;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.ErrorCode;

import java.util.ArrayList;

public class AdLoad {
    /**
     * Preset into a monitor timing field before a stage runs, so a stage that never completes
     * leaves -1 in the report.
     */
    private static final long ERROR_TIME = -1L;

    // cancel_status
    private boolean canceledStatus = false;

    /**
     * Only stored and returned by the accessors below; doRequest never reads it.
     */
    private AdRequestListener requestListener;

    /**
     * Set only on the adaptor 0 path of doRequest; it stays null otherwise.
     */
    private AidInfo aidInfo = null;

    /**
     * Copied from the request at construction; type picks the flow in doRequest: 1 and 3 prepare
     * video ads, 2 a pause ad, and any other value returns null.
     */
    private String vid;
    private String cid;
    private int type;

    private AdRequest req;

    private AdMonitor monitor;

    /**
     * The request's AdMonitor must be non-null, because doRequest writes to it without checking.
     */
    public AdLoad(AdRequest adRequest){
        req = adRequest;

        vid = adRequest.getVid();
        cid = adRequest.getCid();
        type = adRequest.getAdType();

        monitor = adRequest.getAdMonitor();
    }

    /**
     * Returns the filled AdResponse, or null when canceled or when type is not 1, 2 or 3; every
     * rule violation surfaces as an AdException.
     */
    public AdResponse doRequest() {
        int adaptor = AdConfig.getInstance().getAdaptor();
        // The adaptor from AdConfig is recorded on both the request and the monitor before any
        // lookup runs; 0 selects the two-step AidInfo then VideoInfo path, any other value a
        // single VideoInfo lookup.
        req.setAdaptor(adaptor);

        monitor.setAdaptor(adaptor);
        monitor.setMovieId(req.getVid());

        VideoInfo videoInfo = null;

        String aid = null;
        String oaid = null;
        String vduration = null;
        boolean aidError = false;

        String isvip = null;
        String adflag = null;
        String ptag = null;//返回的ptag需要赋给tpid, 然后继续上报广告数据

        long start, end;
        // Adaptor 0: vid2aid is preset to -1 and the AidInfo construction is timed, but the
        // elapsed time is only written in the later adaptor 0 block, and only when an aid came
        // back.
        if(adaptor==0){
            // 获取 aid 和 oaid
            monitor.setVid2aid(ERROR_TIME);
            start = System.currentTimeMillis();
            AidInfo aidinfo = new AidInfo(req);
            aidInfo = aidinfo;
            end = System.currentTimeMillis();

            aid = aidinfo.getAid();
            oaid = aidinfo.getOaid();
            vduration = aidinfo.getVideoDuration();
            isvip = aidinfo.getIsVip();
            adflag = aidinfo.getAdFlag();
            ptag = aidinfo.getTpid();
        }else{
            // Other adaptors: one VideoInfo built from the request and adaptor supplies the ids,
            // duration, VIP flag, ad flag, tpid and later the ad items, while aid2oid is preset to
            // -1.
            req.setLviewRequested(true);
            monitor.setAid2oid(ERROR_TIME);
            start = System.currentTimeMillis();
            videoInfo = new VideoInfo(req, adaptor);
            end = System.currentTimeMillis();

            aid = videoInfo.getAid();
            oaid = videoInfo.getOaid();
            vduration = videoInfo.getVideoDuration();
            isvip = videoInfo.isVip();
            adflag = videoInfo.getAdFlag();
            ptag = videoInfo.getTpid();
        }

        AdResponse resp = new AdResponse(req, vid, cid, aid, oaid, type);
        req.setAdResponse(resp);
        // The response starts with the request's tpid; a non-empty ptag then replaces it on
        // request, monitor and response together.
        resp.setTpid(req.getTpid());

        resp.setIsVip(isvip);
        resp.setAdFlag(adflag);

        if(!TextUtils.isEmpty(ptag)){
            req.setTpid(ptag);
            monitor.setTpid(ptag);
            resp.setTpid(ptag);
        }

        req.setAid(aid);
        monitor.setAid(aid);

        ErrorCode errorcode = null;
        // Both ids must be empty for an aid error; one non-empty id is enough to continue.
        if (TextUtils.isEmpty(aid) && TextUtils.isEmpty(oaid)) {
            aidError = true;
        } else {
            aidError = false;
        }

        // With no ids, a VIP user gets code 200, thrown at once on adaptor 0 but only recorded
        // otherwise; a non-VIP user records 201 on non-zero adaptors and continues with the
        // fallback aid on adaptor 0. Recorded codes are thrown later, once the items are stored on
        // the response.
        if (aidError) {
            if(isVip()){
                errorcode = new ErrorCode(200,
                        "User is vip.");
                if(adaptor==0){
                    throw new AdException(errorcode);
                }
            }else{
                if(adaptor==0){
                }else{
                    errorcode = new ErrorCode(201,
                            "transform adid from video vid failed.");
                }
            }
        }

        // Duration stays 0 when vduration is missing or non-numeric, and 0 skips the
        // minimum-duration check below.
        int vd = 0;
        // 检查视频时长
        int time = AppAdConfig.getInstance().getMinVideoDurationForAd();
        SLog.d("MinVideoDuration: " + time);
        if (Utils.isNumeric(vduration)) {
            vd = Integer.parseInt(vduration);
        }
        resp.setVideoDuration(vd);
        monitor.setVideoDuration(vd);

        // Only types 1 and 3 enforce the minimum, and a configured -99 turns it off. Example:
        // minimum 30 and duration 20 give 605, thrown at once on adaptor 0, otherwise recorded
        // unless a 200 or 201 is already pending.
        if (type == 1 || type == 3) {

            // 要求视频时长有效
            if (time != -99 && vd > 0 && vd < time) {
                if(adaptor==0){
                    throw new AdException(new ErrorCode(605,
                            "The duration of current video is shorter than the MinVideoDurationForAd."));
                }else{
                    if(errorcode==null)
                        errorcode = new ErrorCode(605,
                                "The duration of current video is shorter than the MinVideoDurationForAd.");
                }
            }
        }

        // ready to advs request

        if (adaptor == 0) {
            // Second step on adaptor 0: with no aid the literal "21" is passed to the VideoInfo
            // lookup and vid2aid keeps -1; otherwise the first step's time is reported.
            monitor.setAid2oid(ERROR_TIME);
            if (TextUtils.isEmpty(aid)) {
                aid = "21";
            } else {
                monitor.setVid2aid(end - start);
            }
            // First cancel check point, before the second lookup starts.
            if (isCanceled()) {
                return null;
            }

            req.setLviewRequested(true);
            start = System.currentTimeMillis();
            videoInfo = new VideoInfo(req, aid, oaid, vduration);

            end = System.currentTimeMillis();
        } else {
            // On other adaptors the vid2aid time comes from the VideoInfo's own numeric field,
            // skipped when aid is "21".
            if (!"21".equals(aid)
                    && Utils.isNumeric(videoInfo.getVid2aid())) {
                monitor.setVid2aid(Long.parseLong(videoInfo.getVid2aid()));
            }
        }

        // Items are put on the response before any error is thrown, so the response held by the
        // request still carries them; a null array raises 202 ahead of any pending code.
        AdItem[] itemArray = videoInfo.getAdItem();

        resp.setAdItemArray(itemArray);

        if (itemArray == null) {
            throw new AdException(new ErrorCode(202,
                    "transform oid from adid failed."));
        }

        if(errorcode!=null){
            resp.setAdItemArray(itemArray);
            throw new AdException(errorcode);
        }

        // Second cancel check point; aid2oid and merged are reported only after it.
        if (isCanceled()) {
            return null;
        }

        // end - start is the second VideoInfo time on adaptor 0 and the single VideoInfo time
        // otherwise.
        monitor.setAid2oid(end - start);
        long merged = videoInfo.getMerged();
        monitor.setMerge(String.valueOf(merged));

        if (type == 2) {
            return getPauseAd(resp, itemArray);
        } else if (type == 1 || type == 3) {
            // With no HLS URL and merged not 1, getvMind resolves the item URLs through VidInfo;
            // otherwise VideoInfo already supplied the sources and each item is filled here.
            if (TextUtils.isEmpty(videoInfo.getHlsUrl()) &&
                    videoInfo.getMerged() != 1) {
                return getvMind(vduration, resp, itemArray);
            } else {
                // oid2url is the numeric VideoInfo timing; when that is missing it is 0 on adaptor
                // 3 and -1 on the others.
                if (Utils.isNumeric(videoInfo.getOid2url())) {
                    monitor.setOid2url(Long.parseLong(videoInfo
                            .getOid2url()));
                } else {
                    if (adaptor == 3) {
                        monitor.setOid2url(0);
                    } else {
                        monitor.setOid2url(ERROR_TIME);
                    }
                }

                String fmt = req.getFmt();
                boolean enableVideoCache = AdConfig.getInstance().isEnableVideoCache();

                String idFormat = videoInfo.getId();
                String br = videoInfo.getBr();
                // Code format and rate default to 0 when VideoInfo gives non-numeric values.
                int codeFormat = 0;
                int codeRate = 0;
                if (Utils.isNumeric(idFormat)) {
                    codeFormat = Integer.parseInt(idFormat);
                }
                if (Utils.isNumeric(br)) {
                    codeRate = Integer.parseInt(br);
                }

                // In streaming mode every item shares this one-element list holding the HLS URL.
                boolean isStreaming = !TextUtils.isEmpty(videoInfo.getHlsUrl());

                ArrayList<String> tmpUrlList = new ArrayList<String>();
                tmpUrlList.add(videoInfo.getHlsUrl());

                for (AdItem item : itemArray) {
                    if (item != null) {
                        String tmpVid = item.getVid();
                        if (tmpVid != null) {
                            String savePath = AdVideoCache.getCacheFileName(tmpVid, fmt);
                            boolean isCache = false;
                            AdVideoItem videoitem = new AdVideoItem(tmpVid, fmt);
                            videoitem.setDuration(item.getDuration());
                            // The cache file is used only when not streaming, caching is enabled
                            // and getCacheFileName returns a path; the item then plays from that
                            // local path alone. Otherwise it gets the download file name, its size
                            // from cs, and either the shared HLS list or its own URLs.
                            if(isStreaming || !enableVideoCache || savePath==null){
                                isCache = false;
                                savePath = AdVideoCache.getVideoFileName(tmpVid, fmt);

                                String cs = item.getCs();
                                if (Utils.isNumeric(cs)) {
                                    videoitem.setFileSize(Long.parseLong(cs));
                                }
                                videoitem.setSavePath(savePath);
                                videoitem.setUrlList(isStreaming ? tmpUrlList : item.getUrlList());
                                videoitem.setCodeFormat(codeFormat);
                                videoitem.setCodeRate(codeRate);
                                videoitem.setIsCache(isCache);
                                videoitem.setIsStreaming(isStreaming);
                            }else{
                                isCache = true;
                                videoitem.setSavePath(savePath);
                                ArrayList<String> urlList = new ArrayList<String>();
                                urlList.add(savePath);
                                videoitem.setUrlList(urlList);
                                videoitem.setIsCache(isCache);
                            }
                            item.setAdVideoItem(videoitem);
                            // Each item with a vid records one cache hit or miss; null items and
                            // null vids are skipped.
                            CacheHit cacheHit = new CacheHit(tmpVid, fmt, isCache);
                            monitor.getVideoCacheStat().addCacheHit(cacheHit);
                        }
                    }
                }
            }
        } else {
            return null;
        }

        return resp;
    }

    /**
     * Cached vids play from their local file. All uncached vids are joined with "|" (for example
     * "a|b") into one VidInfo lookup, whose URL items are matched back by vid. Entries of
     * itemArray must be non-null, and a null vid is skipped. Code 203 is thrown only when the
     * lookup returns nothing and no item was served from cache.
     */
    public AdResponse getvMind(String vduration, AdResponse resp,
                               AdItem[] itemArray) {
        // media analyze
        int arraylen = itemArray.length;
        ArrayList<String> urlList = new ArrayList<String>();

        String fmt = req.getFmt();
        // Becomes true once any item is served from cache, and decides whether an empty lookup is
        // fatal.
        boolean needToRequest = false;
        boolean enableVideoCache = AdConfig.getInstance().isEnableVideoCache();
        for (int i = 0; i < arraylen; i++) {
            AdItem item = itemArray[i];
            String tmpVid = item.getVid();
            if (tmpVid != null) {
                ArrayList<String> advUrlList = null;
                String savePath = AdVideoCache.getCacheFileName(tmpVid, fmt);
                boolean isCache = false;
                if (enableVideoCache && savePath != null) {
                    AdVideoItem videoitem = new AdVideoItem(tmpVid, fmt);
                    isCache = true;
                    videoitem.setDuration(item.getDuration());
                    videoitem.setSavePath(savePath);
                    advUrlList = new ArrayList<String>();
                    advUrlList.add(savePath);
                    videoitem.setUrlList(advUrlList);
                    videoitem.setIsCache(isCache);
                    item.setAdVideoItem(videoitem);
                    needToRequest = true;
                } else {
                    urlList.add(tmpVid);
                }
                CacheHit cacheHit = new CacheHit(tmpVid, fmt, isCache);
                monitor.getVideoCacheStat().addCacheHit(cacheHit);
            }
        }
        if (urlList.size() > 0) {
            monitor.setOid2url(ERROR_TIME);
            long start = System.currentTimeMillis();
            String advid = TextUtils.join("|", urlList);
            VidInfo vidInfo = new VidInfo(req, advid);
            long end = System.currentTimeMillis();

            ArrayList<VidInfo.UrlItem> urlItemList = vidInfo.getUrlItemList();
            // oid2url keeps -1 when the lookup returns no URL items.
            if (urlItemList != null && urlItemList.size() != 0) {
                monitor.setOid2url(end - start);

                String cf = vidInfo.getCodeFormat();
                String cr = vidInfo.getCodeRate();
                int codeFormat = 0;
                int codeRate = 0;
                if (Utils.isNumeric(cf)) {
                    codeFormat = Integer.parseInt(cf);
                }
                if (Utils.isNumeric(cr)) {
                    codeRate = Integer.parseInt(cr);
                }

                for (int i = 0; i < arraylen; i++) {
                    AdItem item = itemArray[i];
                    String tmpVid = item.getVid();
                    // Only the first URL item with the same vid is used; items with no match are
                    // left as they were.
                    for(VidInfo.UrlItem urlItem : urlItemList){
                        if (urlItem.getVid().equals(tmpVid)) {
                            AdVideoItem videoitem = new AdVideoItem(tmpVid, fmt);

                            String cs = urlItem.getFileSize();
                            if (Utils.isNumeric(cs)) {
                                videoitem.setFileSize(Long.parseLong(cs));
                            }
                            String savePath = AdVideoCache.getVideoFileName(tmpVid, fmt);
                            videoitem.setSavePath(savePath);
                            videoitem.setUrlList(urlItem.getUrlList());
                            videoitem.setCodeFormat(codeFormat);
                            videoitem.setCodeRate(codeRate);
                            videoitem.setDuration(item.getDuration());
                            videoitem.setIsCache(false);
                            item.setAdVideoItem(videoitem);
                            break;
                        }
                    }
                }

            } else {
                if(needToRequest == false){
                    throw new AdException(new ErrorCode(203,
                            "transform ad video vid from oid failed."));
                }
            }
        }

        resp.setAdItemArray(itemArray);
        return resp;
    }

    /**
     * Only the first item is used, so itemArray must hold at least one element. An oid of 1 means
     * no ad: AdPing's empty ping is issued, oid "1" is recorded and 101 is thrown. Otherwise the
     * first URL is loaded through ImageCache with the item's md5, and a missing URL or a null
     * bitmap both throw 220.
     */
    public AdResponse getPauseAd(AdResponse resp, AdItem[] itemArray) {
        // 暂停广告只取第一个
        AdItem item = itemArray[0];

        if (item.getOid() == 1) {
            AdPing.getInstance().doEmptyPing(resp, item);
            monitor.addOid("1");

            throw new AdException(new ErrorCode(101, "no ad for this vid."));
        }

        // oid2img keeps -1 unless the image loads.
        monitor.setOid2img(ERROR_TIME);
        long start = System.currentTimeMillis();
        ArrayList<String> urlList = item.getUrlList();
        if (urlList != null && urlList.size() > 0) {
            String url = urlList.get(0);
            String md5 = item.getMd5();
            Bitmap bitmap = ImageCache.loadImage(url, md5);
            long end = System.currentTimeMillis();
            if (bitmap != null) {
                long oid2img = end - start;
                monitor.setOid2img(oid2img);
                item.setPauseAdImage(bitmap);
                resp.setAdItemArray(itemArray);
                return resp;
            } else {
                throw new AdException(new ErrorCode(220,
                        "Convert pause ad image failed."));
            }
        } else {
            throw new AdException(new ErrorCode(220,
                    "Convert pause ad image failed."));
        }
    }

    /**
     * pu values 2 and 6 count as VIP; a null request is not VIP.
     */
    private boolean isVip(){
        return req!=null && (req.getPu()==2 || req.getPu()==6);
    }

    public AdRequestListener getAdRequestListener() {
        return requestListener;
    }

    public void setRequestListener(AdRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    /**
     * Only sets a flag that doRequest checks at two points before returning null; a lookup already
     * running is not interrupted.
     */
    public void cancel() {
        this.canceledStatus = true;
    }

    public boolean isCanceled() {
        return canceledStatus;
    }

    public AidInfo getAidInfo() {
        return aidInfo;
    }

    public String getVid() {
        return vid;
    }
    public String getCid() {
        return cid;
    }
    public int getType() {
        return type;
    }
    public AdRequest getAdRequest() {
        return req;
    }
}
