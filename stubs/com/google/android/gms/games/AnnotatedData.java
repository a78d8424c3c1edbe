// Stands in for com.google.android.gms.games.AnnotatedData of Play Games v2 (called members only).
package com.google.android.gms.games;

import androidx.annotation.Nullable;

public final class AnnotatedData<T> {

    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    @Nullable
    public T get() {
        return data;
    }
}
