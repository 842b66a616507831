/*
 * Stateless RxJava error consumer shared through INSTANCE; accept ignores every Throwable, so
 * subscription failures are dropped silently.
 */
package com.cydalio.whatsapp.activities;

import io.reactivex.functions.Consumer;

final class IgnoreErrorConsumer<T> implements Consumer<Throwable> {
    final public static IgnoreErrorConsumer INSTANCE = new IgnoreErrorConsumer();

    @Override
    public final void accept(Throwable it) {
    }
}
