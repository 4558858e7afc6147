/*
 * Holds the shared background executors used by the business classes: a single-thread queue, a
 * pool sized from the CPU count, and an unbounded cached pool. Both bounded executors share one
 * thread factory, so their threads draw names from one counter. cancelAllTask shuts down the
 * single and multi executors and installs new ones, while the cached pool is never replaced. Code
 * that keeps a reference from getSingleExe or getMultiExe should fetch it again after a cancel.
 */
package com.melbetra.forest.biz;

import com.symetia.rmmapdemo.utils.LogManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseBiz implements IBaseBiz{

	private static final String TAG = "BaseBiz";
	/**
	 * cpu核心数
	 */
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

	/**
	 * 线程数
	 */
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	/**
	 * With 4 CPUs the pool keeps 5 core threads and can grow to 9, but extra threads start only
	 * once the 128-slot queue is full.
	 */
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	/**
	 * Threads above the core count exit after one idle second.
	 */
	private static final int KEEP_ALIVE = 1;

	/**
	 * Threads are named "MdvrTask #1", "#2" and so on, and the count keeps rising across every
	 * pool built with this factory, including replacement pools.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "MdvrTask #" + mCount.getAndIncrement());
		}
	};

	/**
	 * When this queue holds 128 tasks and all threads are busy, DiscardOldestPolicy drops the
	 * oldest waiting task to make room.
	 */
	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(128);

	/**
	 * Runs tasks one at a time in submission order; at 128 waiting tasks the oldest is silently
	 * dropped.
	 */
	private static ExecutorService mExecutorServiceSingle = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(128), sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

	public static ExecutorService mExecutorServiceMulti = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
			TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

	/**
	 * Creates threads without limit and reuses idle ones; cancelAllTask leaves it running.
	 */
	public static ExecutorService cachedThreadExecutor = Executors.newCachedThreadPool();// 可缓存线程池

	public static void executeCachedThread(Runnable r) {
		cachedThreadExecutor.execute(r);
	}

	public static void executeSingle(Runnable r) {
		mExecutorServiceSingle.execute(r);
	}

	public static void executeMulti(Runnable r) {
		mExecutorServiceMulti.execute(r);
	}

	/**
	 * Returns the executor current at call time; after cancelAllTask an older reference points to
	 * a shut-down pool, which silently discards new tasks under DiscardOldestPolicy.
	 */
	public static ExecutorService getSingleExe() {
		return mExecutorServiceSingle;
	}

	public static ExecutorService getMultiExe() {
		return mExecutorServiceMulti;
	}

	public static ExecutorService getCachedThreadExecutor() {
		return cachedThreadExecutor;
	}

	public static int getWebPort() {
		int[] data = new int[1];
		return data[0];
	}

	/**
	 * shutdown lets tasks already queued run to completion; only tasks submitted afterwards go to
	 * the fresh pools.
	 */
	public static void cancelAllTask() {
		LogManager.d(TAG, "cancelAllTask()");

		mExecutorServiceSingle.shutdown();
		mExecutorServiceMulti.shutdown();

		mExecutorServiceSingle = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(128), sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

		mExecutorServiceMulti = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
				sPoolWorkQueue, sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
		LogManager.d(TAG, "cancelAllTask(void)");
	}

	public static int queryEventStatus(int index, int[] num) {
		return 0;
	}

}
