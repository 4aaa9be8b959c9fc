/*
 * One shared transformer instance serves every element type. The counter is created inside defer,
 * so each subscriber gets a fresh one.
 */
package com.accenture.common.rx;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;

/**
 * Pairs each item with its position in the stream, counting from 0 for every subscription.
 */
public final class MapWithIndex<T> implements ObservableTransformer<T, MapWithIndex.Indexed<T>> {

    private static final MapWithIndex<Object> INSTANCE = new MapWithIndex<>();

    private MapWithIndex() {
    }

    @SuppressWarnings("unchecked")
    public static <T> MapWithIndex<T> instance() {
        // The cast is unchecked, but the instance holds no state tied to T, so one object can
        // stand for every type.
        return (MapWithIndex<T>) INSTANCE;
    }

    @Override
    public ObservableSource<Indexed<T>> apply(Observable<T> upstream) {
        return Observable.defer(() -> {
            // A one-element array lets the lambda bump a counter that it could not reassign as a
            // local. For items a and b, each subscription gets (a,0) and (b,1). After
            // Integer.MAX_VALUE items the index wraps to negative.
            final int[] next = {0};
            return upstream.map(value -> new Indexed<>(value, next[0]++));
        });
    }

    public static class Indexed<T> {
        private final T value;
        private final int index;

        Indexed(T value, int index) {
            this.value = value;
            this.index = index;
        }

        public int index() {
            return index;
        }

        public T value() {
            return value;
        }
    }
}
