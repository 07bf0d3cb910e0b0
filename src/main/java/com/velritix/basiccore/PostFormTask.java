package com.velritix.basiccore;

/**
 * Posts postFormData as form data to argText2 and stores the reply in argValue.
 */
final class PostFormTask implements Runnable {
    final Run owner;

    PostFormTask(Run owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.argValue.setString(NetUtil.postForm(Run.context, owner.argText2, owner.postFormData));
        owner.schedulePost();
    }
}
