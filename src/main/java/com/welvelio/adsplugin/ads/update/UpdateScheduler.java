/*
 * Starts at most one daemon thread running ConfigUpdater; the static field is never reset, so only
 * the first call does anything.
 */
package com.welvelio.adsplugin.ads.update;

import android.content.Context;

/**
 * 广告参数及数据更新管理者<br>
 */
public class UpdateScheduler {

	private static Thread updateThread = null;

	public static void start(Context context) {
		if (updateThread == null) {
			updateThread = new Thread(new ConfigUpdater(context), "UpdateThread");
			updateThread.setPriority(Thread.NORM_PRIORITY);
			updateThread.setDaemon(true);
			updateThread.start();
		}
	}
}
