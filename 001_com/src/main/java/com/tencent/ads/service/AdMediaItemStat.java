/*
 * Collects the quality records for one ad video, identified by vid and oid, plus two plain timing
 * values. The cost getters sum the shown and load durations over the records, skipping nulls.
 * toJsonObject nests each record's JSON under landingStats, and AdMonitor reads all of these when
 * it builds its report.
 */
package com.tencent.ads.service;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdMediaItemStat {
    private ArrayList<AdQuality> mAQualities = new ArrayList<AdQuality>();

    private String vid;
    private long oid;

    /**
     * Plain values set by callers; AdMonitor reports them as videopt and videott.
     */
    private long videopt;
    private long videott;

    public AdMediaItemStat() {
    }

    public AdMediaItemStat(String vid, long oid) {
        this.vid = vid;
        this.oid = oid;
    }

    public String getVid() {
        return vid;
    }

    public long getOid() {
        return oid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    /**
     * Null records are never stored.
     */
    public void addItem(AdQuality q) {
        if (q != null) {
            mAQualities.add(q);
        }
    }

    public long getVideopt() {
        return videopt;
    }

    public void setVideopt(long videopt) {
        this.videopt = videopt;
    }

    public long getVideott() {
        return videott;
    }

    public void setVideott(long videott) {
        this.videott = videott;
    }

    /**
     * Sum of getShownDuration over all records, 0 when there are none; for example 1200 and 800
     * give 2000.
     */
    public long getPageViewCost() {
        long pageViewCost = 0;
        for (AdQuality aq : mAQualities) {
            if (aq != null) {
                pageViewCost += aq.getShownDuration();
            }
        }
        return pageViewCost;
    }

    public long getPageLoadCost() {
        long pageLoadCost = 0;
        for (AdQuality aq : mAQualities) {
            if (aq != null) {
                pageLoadCost += aq.getMpLoadDuration();
            }
        }
        return pageLoadCost;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("vid=").append(vid).append(",oid=").append(oid).append("#")
                .append(mAQualities);
        return sb.toString();
    }

    /**
     * Returns null rather than an empty object when no record produced JSON, and AdMonitor skips a
     * null result.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONArray orArr = new JSONArray();
        for (AdQuality aq : mAQualities) {
            if (aq != null) {
                orArr.put(aq.toJsonObject());
            }
        }
        JSONObject jobj = null;
        if (orArr.length() > 0) {
            jobj = new JSONObject();
            jobj.put("vid", vid);
            jobj.put("oid", oid);
            jobj.put("landingStats", orArr);
        }
        return jobj;
    }
}
