/*
 * Runnable that has its AdManager load an ad and then call recordSyncLaunch.
 */
package com.syridor.jackhammer2;

class AdTimeoutTask implements Runnable {
	final AdManager adManager;
	AdTimeoutTask(AdManager manager){
		adManager=manager;
	}
	@Override
	public void run() {
		adManager.loadAd();
		adManager.recordSyncLaunch();
	}
}
