/*
 * Ignores each log string at the end of subscribeLog, because LogErrorConsumer has already written
 * it in doOnNext.
 */
package app.download.helper;

import io.reactivex.functions.Consumer;

public final class NoopStringConsumer<T> implements Consumer<String> {
    public static final NoopStringConsumer INSTANCE = new NoopStringConsumer();

    public NoopStringConsumer() {
    }

    @Override
    public final void accept(String it) {
    }

}
