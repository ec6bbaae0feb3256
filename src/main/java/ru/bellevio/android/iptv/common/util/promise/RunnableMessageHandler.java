/*
 * Stateless Handler callback shared through one instance; msg.obj must hold a Runnable, which runs
 * on the handler's thread, and returning true marks the message handled.
 */
package ru.bellevio.android.iptv.common.util.promise;

import android.os.Handler;
import android.os.Message;

// Runs the Runnable carried in each message
public final class RunnableMessageHandler implements Handler.Callback {
    public static final RunnableMessageHandler INSTANCE = new RunnableMessageHandler();

    private RunnableMessageHandler() {}

    @Override
    public final boolean handleMessage(Message msg) {
        Runnable r = (Runnable) msg.obj;
        r.run();
        return true;
    }
}
