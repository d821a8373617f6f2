package fontprovider;

import android.os.Handler;

import androidx.core.util.Consumer;

import java.util.concurrent.Callable;

/**
 * Runs the fetch {@code task} where it is executed, then hands its result to {@code reply} on
 * the handler {@code handler}; a fetch that throws gives null.
 */
public final class FontReplyTask implements Runnable {
    public Callable<FontResult> task;
    public Consumer<FontResult> reply;
    public Handler handler;

    @Override
    public void run() {
        FontResult result;
        try {
            result = this.task.call();
        } catch (Exception e) {
            result = null;
        }
        final FontResult value = result;
        final Consumer<FontResult> consumer = this.reply;
        this.handler.post(() -> consumer.accept(value));
    }
}
