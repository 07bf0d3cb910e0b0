package com.velritix.basiccore;

/**
 * Downloads bigTextI to bigTextJ, overwriting only when downloadOverwrite is true; the outcome is left in
 * NetUtil's recorded error.
 */
final class DownloadFileTask implements Runnable {
    final Run owner;

    DownloadFileTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        NetUtil.downloadFile(Run.context, owner.bigTextI, owner.bigTextJ, owner.downloadOverwrite);
        owner.schedulePost();
    }
}
