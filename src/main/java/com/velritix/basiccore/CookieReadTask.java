/*
 * Stores the HTTP GET body of argText2 in argValue, an empty string when offline or on failure,
 * then calls owner.schedulePost.
 */
package com.velritix.basiccore;

final class CookieReadTask implements Runnable {
    final Run owner;

    CookieReadTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.argValue.setString(NetUtil.httpGet(Run.context, owner.argText2));
        owner.schedulePost();
    }
}
