/*
 * Accumulates one ad request's report in a single map, filled by setters across the load and
 * playback stages, and turns it into JSON. init resets the request start time, item stats, current
 * index and cache stats, but leaves values already in the map. toJsonObject joins per-item stats
 * with commas up to currentAdIndex, merges the oid list, and adds user data, config version, cache
 * stats and extra parameters. Any exception yields null instead of a partial report.
 */
package com.tencent.ads.service;

import android.text.TextUtils;

import com.tencent.ads.data.AdParam;
import com.tencent.ads.data.VideoCacheStat;
import com.tencent.ads.utility.AdVideoCache;
import com.tencent.ads.utility.SystemUtil;
import com.tencent.ads.utility.Utils;
import com.tencent.ads.view.ErrorCode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdMonitor {
    private static final String SUFFIX = ",";

    private AdMediaItemStat[] adItemStats;
    private String requestId;

    /**
     * Report fields keyed by report name; most values are strings, but adaptor is stored as an
     * Integer.
     */
    private Map<String, Object> dataMap;
    private Map<String, String> extra;

    private long startReqTime;
    private int currentAdIndex;
    private long startFbt;

    // cache
    private VideoCacheStat videoCacheStat;

    /**
     * pf, appversion and chid "100" are set once here and survive init.
     */
    public AdMonitor() {
        dataMap = new HashMap<String, Object>();
        dataMap.put("pf", SystemUtil.getPf());
        dataMap.put("appversion", SystemUtil.getAppVersionCode());
        dataMap.put("chid", "100");
    }

    /**
     * dataMap is not cleared here, so values from an earlier request stay until overwritten.
     */
    public void init() {
        startReqTime = System.currentTimeMillis();
        adItemStats = null;
        currentAdIndex = 0;
        videoCacheStat = null;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setVid2aid(long vid2aid) {
        dataMap.put("vid2aid", String.valueOf(vid2aid));
    }

    public void setAid2oid(long aid2oid) {
        dataMap.put("aid2oid", String.valueOf(aid2oid));
    }

    public void setOid2url(long oid2url) {
        dataMap.put("oid2url", String.valueOf(oid2url));
    }

    /**
     * This and the other setters that check for empty text ignore empty or null input, keeping any
     * earlier value.
     */
    public void setMerge(String merged) {
        if (!TextUtils.isEmpty(merged)) {
            dataMap.put("merged", merged);
        }
    }

    public void setOid2img(long oid2img) {
        dataMap.put("oid2img", String.valueOf(oid2img));
    }

    public void setIsskip(boolean isskip) {
        if (isskip) {
            dataMap.put("isskip", "1");
        } else {
            dataMap.put("isskip", "0");
        }
    }

    public void setAid(String aid) {
        if (!TextUtils.isEmpty(aid)) {
            dataMap.put("adid", aid);
        }
    }

    public void setAdaptor(int adaptor) {
        dataMap.put("adaptor", adaptor);
    }

    public void setMovieId(String mvid) {
        if (!TextUtils.isEmpty(mvid)) {
            dataMap.put("mvid", mvid);
        }
    }

    public void setPu(int pu) {
        dataMap.put("pu", String.valueOf(pu));
    }

    public void setCoverid(String coverid) {
        if (!TextUtils.isEmpty(coverid)) {
            dataMap.put("coverid", coverid);
        }
    }

    public void setTpid(String tpid) {
        if (!TextUtils.isEmpty(tpid)) {
            dataMap.put("tpid", tpid);
        }
    }

    public void setVideoDuration(long videoDuration) {
        dataMap.put("videoDuration", String.valueOf(videoDuration));
    }

    public void setExtraMap(Map<String, String> extra) {
        this.extra = extra;
    }

    public void setAdType(int adType) {
        if (adType == 1) {
            dataMap.put("adtype", AdParam.AD_TYPE_LOADING_VALUE);
        } else if (adType == 2) {
            dataMap.put("adtype", AdParam.Ad_TYPE_PAUSE_VALUE);
        } else if (adType == 3) {
            dataMap.put("adtype", AdParam.AD_TYPE_POSTROLL_VALUE);
        }
    }

    /**
     * errorCode must be non-null; only its numeric code is reported.
     */
    public void setErrorCode(ErrorCode errorCode) {
        dataMap.put("errorcode", String.valueOf(errorCode.getCode()));
    }

    public void setStartReqTime(long startReqTime) {
        this.startReqTime = startReqTime;
    }

    public void setStartFbt() {
        startFbt = System.currentTimeMillis();
    }

    /**
     * Records the time since setStartFbt only once: it does nothing before setStartFbt and keeps
     * the first value after. Example: a start at 1000 and a first call at 1350 store 350, and
     * later calls change nothing.
     */
    public void setFbt() {
        if (startFbt > 0) {
            if (!dataMap.containsKey("videofbt")) {
                long fbt = System.currentTimeMillis() - startFbt;
                dataMap.put("videofbt", String.valueOf(fbt));
            }
        }
    }

    /**
     * adtt is measured from startReqTime, which init or setStartReqTime sets.
     */
    public void setFinishPlayTime(long finishReqTime) {
        long playTime = finishReqTime - startReqTime;
        dataMap.put("adtt", String.valueOf(playTime));
    }

    public void setAdQualityArray(AdMediaItemStat[] itemStats) {
        adItemStats = itemStats;
    }

    public void setCurrentAdIndex(int currentAdIndex) {
        this.currentAdIndex = currentAdIndex;
    }

    /**
     * Builds a comma list, so addOid("1") twice gives "1,1".
     */
    public void addOid(String oid) {
        Object oidObject = dataMap.get("oid");
        if (oidObject != null) {
            dataMap.put("oid", oidObject + SUFFIX + oid);
        } else {
            dataMap.put("oid", oid);
        }
    }

    /**
     * Created lazily, so the videoCache section is reported only if something asked for it.
     */
    public VideoCacheStat getVideoCacheStat() {
        if (videoCacheStat == null) {
            videoCacheStat = new VideoCacheStat();
        }
        return videoCacheStat;
    }

    public JSONObject toJsonObject() {
        JSONObject jobj = null;
        try {
            jobj = new JSONObject();

            JSONArray adMediaArr = null;
            String oids = null;
            if (this.adItemStats != null && this.adItemStats.length > 0) {
                adMediaArr = new JSONArray();
                StringBuilder videott = new StringBuilder();
                StringBuilder videopt = new StringBuilder();
                StringBuilder pageviewcost = new StringBuilder();
                StringBuilder pageloadcost = new StringBuilder();
                StringBuilder vid = new StringBuilder();
                StringBuilder oid = new StringBuilder();

                // The existing oid list goes first, then each item's oid; a stored "1" and items
                // 11 and 12 become "1,11,12".
                if (dataMap.get("oid") != null) {
                    oid.append(dataMap.get("oid")).append(SUFFIX);
                }
                int index = 0;
                for (AdMediaItemStat adMediaStat : adItemStats) {
                    // Only items up to currentAdIndex are included: with index 1 and three items,
                    // the first two are reported. index advances past null entries too, so
                    // positions stay aligned.
                    if (adMediaStat != null && index <= currentAdIndex) {
                        videott.append(adMediaStat.getVideott()).append(SUFFIX);
                        videopt.append(adMediaStat.getVideopt()).append(SUFFIX);
                        pageviewcost.append(adMediaStat.getPageViewCost())
                                .append(SUFFIX);
                        pageloadcost.append(adMediaStat.getPageLoadCost())
                                .append(SUFFIX);
                        vid.append(adMediaStat.getVid()).append(SUFFIX);
                        oid.append(adMediaStat.getOid()).append(SUFFIX);
                        JSONObject json = adMediaStat.toJsonObject();
                        if (json != null) {
                            adMediaArr.put(json);
                        }
                    }
                    index++;
                }
                // Each builder ends with one trailing comma, which is dropped here; empty builders
                // are left as they are.
                if (videott.length() > 0) {
                    videott.deleteCharAt(videott.length() - 1);
                }
                if (videopt.length() > 0) {
                    videopt.deleteCharAt(videopt.length() - 1);
                }
                if (pageviewcost.length() > 0) {
                    pageviewcost.deleteCharAt(pageviewcost.length() - 1);
                }
                if (pageloadcost.length() > 0) {
                    pageloadcost.deleteCharAt(pageloadcost.length() - 1);
                }
                if (oid.length() > 0) {
                    oid.deleteCharAt(oid.length() - 1);
                }
                if (vid.length() > 0) {
                    vid.deleteCharAt(vid.length() - 1);
                }

                // These go into dataMap itself and persist. oid goes only into the copy, so the
                // stored list is not extended again on the next call.
                dataMap.put("videopt", videopt.toString());
                dataMap.put("videott", videott.toString());
                dataMap.put("pageviewcost", pageviewcost.toString());
                dataMap.put("pageloadcost", pageloadcost.toString());

                oids = oid.toString();
                dataMap.put("vid", vid.toString());
            }

            HashMap<String, Object> newDataMap = new HashMap<String, Object>(
                    dataMap);
            if (oids != null) {
                newDataMap.put("oid", oids);
            }

            JSONObject adStat = new JSONObject(newDataMap);
            // mediaItemsStat is added only when some item produced quality JSON.
            if (adMediaArr != null && adMediaArr.length() > 0) {
                jobj.put("mediaItemsStat", adMediaArr);
            }
            jobj.put("adStat", adStat);

            jobj.put("data", Utils.getUserData());
            jobj.put("configversion", AdConfig.getInstance().getVersion());

            if (videoCacheStat != null) {
                videoCacheStat.setTotalNumber(AdVideoCache.getTotalNumber());
                videoCacheStat.setOldestCacheTimestamp(AdVideoCache.getOldestCacheTimestamp());
                jobj.put("videoCache", videoCacheStat.toJson());
            }

            // Works on a copy so the caller's map is untouched; appExtParam is added only when
            // entries remain.
            if (extra != null) {
                HashMap<String, Object> newExtra = new HashMap<String, Object>(extra);
                //去掉空值，避免json解析错误
                if (newExtra.containsKey(null)) {
                    newExtra.remove(null);
                }

                if (newExtra.size() > 0) {
                    jobj.put("appExtParam", new JSONObject(newExtra));
                }
            }
        } catch (Exception e) {
            // Any failure, including during JSON building, discards the whole report.
            e.printStackTrace();
            jobj = null;
        }

        return jobj;
    }
}
