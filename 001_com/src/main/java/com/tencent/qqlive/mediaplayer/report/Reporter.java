/*
 * Hands out report sequence numbers, starting at 1 and rising by one per call; synchronized keeps
 * two threads from getting the same number.
 */
package com.tencent.qqlive.mediaplayer.report;

/**
 * 上报序号: 每取一次加一
 */
public class Reporter {
	private static int mReportSeq = 0;

	public static synchronized int getReportSeq() {
		return ++mReportSeq;
	}
}
