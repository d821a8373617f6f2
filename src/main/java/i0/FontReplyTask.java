package i0;

import android.os.Handler;

import androidx.core.util.Consumer;

import java.util.concurrent.Callable;

/**
 * Runs the fetch {@code b} where it is executed, then hands its result to {@code c} on the
 * handler {@code d}; a fetch that throws gives null.
 */
public final class FontReplyTask implements Runnable {
    public Callable<FontResult> b;
    public Consumer<FontResult> c;
    public Handler d;

    @Override
    public void run() {
        FontResult result;
        try {
            result = this.b.call();
        } catch (Exception e) {
            result = null;
        }
        final FontResult reply = result;
        final Consumer<FontResult> consumer = this.c;
        this.d.post(() -> consumer.accept(reply));
    }
}
