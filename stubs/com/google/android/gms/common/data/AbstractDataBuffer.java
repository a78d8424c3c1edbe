// Stands in for com.google.android.gms.common.data.AbstractDataBuffer of Google Play services
// (called members only): here a plain list of the loaded items.
package com.google.android.gms.common.data;

import java.util.List;

public abstract class AbstractDataBuffer<T> {

    private final List<T> items;

    protected AbstractDataBuffer(List<T> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    /** The items are plain objects here, so there is nothing to free. */
    public void release() {
    }
}
