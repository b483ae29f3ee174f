package app.download.helper;

import d.b.b0.f_2;

/**
 * Discards each log item; logging already happened upstream in LogErrorConsumer.
 */
public final class NoopStringConsumer<T> implements f_2<String> {
    public static final NoopStringConsumer INSTANCE = new NoopStringConsumer();

    public NoopStringConsumer() {
    }

    @Override
    public final void accept(String it) {
    }

}
