package com.cydalio.whatsapp.activities;

import q.c.e0.f;

/**
 * Shared, stateless error sink that discards the throwable; used for photo uploads.
 */
final class NoOpErrorConsumer<T> implements f<Throwable> {
    final public static NoOpErrorConsumer INSTANCE = new NoOpErrorConsumer();

    @Override
    public final void f(Throwable it) {
        // do nothing
    }
}
