/*
 * Zips the names in arrayData.data into zipArchivePath with the folder basePath2/subDir. Any
 * exception becomes ERR_ZIPCREATEERROR with its message, and schedulePost is called either way.
 */
package com.velritix.basiccore;

final class ZipCreateTask implements Runnable {
    final Run owner;

    @Override
    public final void run() {
        try {
            ZipUtils.zipFiles(owner.zipArchivePath, Run.basePath2 + "/" + Run.subDir, owner.arrayData.data);
        } catch (Exception e) {
            Run.setError(R.string.ERR_ZIPCREATEERROR, e.getMessage());
        }
        owner.schedulePost();
    }

    ZipCreateTask(Run owner) {
        this.owner = owner;
    }
}
