/*
 * Lets initialize run scanInstalled on the SDK executor instead of on its own thread.
 */
package com.evnotor.ubk.sdk.core.download;

class ScanInstalledTask implements Runnable {
    final PackageInstallManager manager;

    ScanInstalledTask(PackageInstallManager installManager) {
        this.manager = installManager;
    }

    @Override
    public void run() {
        this.manager.scanInstalled();
    }
}
