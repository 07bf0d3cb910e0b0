package com.velritix.basiccore;

/**
 * Unzips zipArchivePath into fileName; an exception becomes ERR_UNZIPERROR and a redraw still follows.
 */
final class UnzipTask implements Runnable {
    final Run owner;

    UnzipTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            ZipUtils.unzip(owner.zipArchivePath, owner.fileName);
        } catch (Exception e) {
            Run.setError(R.string.ERR_UNZIPERROR, e.getMessage());
        }
        owner.schedulePost();
    }
}
