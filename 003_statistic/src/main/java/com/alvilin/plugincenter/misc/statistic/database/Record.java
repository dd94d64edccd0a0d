package com.alvilin.plugincenter.misc.statistic.database;

/**
 * 数据表中的一行: id 与 JSON 内容
 */
public class Record {

    /**
     * Public fields, filled in directly; the empty constructor sets nothing.
     */
    public String mId;

    public String mContent;

    public Record() {
    }
}
