// Stands in for com.google.android.gms.games.PageDirection of Play Games v2 (called members only).
package com.google.android.gms.games;

public final class PageDirection {

    public static final int NEXT = 0;
    public static final int PREV = 1;

    private PageDirection() {
    }
}
