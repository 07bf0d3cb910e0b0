/*
 * Fetches a string list from Run.ftpClients[bigIndex] for bigTextG and bigTextH. It stores the
 * list in ftpListVar as a one-dimensional ArrayValue, then calls owner.schedulePost.
 */
package com.velritix.basiccore;

final class ArrayFetchTask implements Runnable {
    final Run owner;

    @Override
    public final void run() {
        String[] items = Run.ftpClients[owner.bigIndex].listDirectory(owner.bigTextG, owner.bigTextH);
        int[] dims = new int[1];
        // an empty result still yields a one-element array
        if (items == null) {
            dims[0] = 1;
            owner.ftpListVar.assign(new VariableAccessor(new ArrayValue(false, dims.length, dims)));
        } else if (items.length <= 0) {
            dims[0] = 1;
            owner.ftpListVar.assign(new VariableAccessor(new ArrayValue(false, dims.length, dims)));
        } else {
            // The array is sized to the listing, so three names give dims {3}, and the names then
            // replace the array's data. In the null and empty branches a one-element array is
            // built and its data is left as constructed.
            dims[0] = items.length;
            owner.ftpListVar.assign(new VariableAccessor(new ArrayValue(false, dims.length, dims)));
            ((ArrayValue) owner.ftpListVar.value).data = items;
        }
        owner.schedulePost();
    }

    ArrayFetchTask(Run owner) {
        this.owner = owner;
    }
}
