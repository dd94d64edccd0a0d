/*
 * Wraps a counting semaphore whose acquire waits until a permit is free and keeps waiting through
 * thread interrupts.
 */
package com.tencent.qqlive.mediaplayer.utils;

import java.util.concurrent.Semaphore;

/**
 * 信号量: 等待方不处理中断
 */
public class TCSemaphore {
	private final Semaphore mSemaphore;

	public TCSemaphore(int permits) {
		mSemaphore = new Semaphore(permits);
	}

	public void sem_acquire() {
		mSemaphore.acquireUninterruptibly();
	}

	public void sem_realse() {
		mSemaphore.release();
	}
}
