/*
 * Stand-in for the Hyphenate IM SDK (and its server, see ImServer):  one page of a list, with the cursor of the
 * next page (empty after the last).
 */
package com.hyphenate.chat;

import java.util.List;

public class EMCursorResult<T> {

    private final List<T> data;
    private final String cursor;

    EMCursorResult(List<T> data, String cursor) {
        this.data = data;
        this.cursor = cursor;
    }

    public List<T> getData() {
        return data;
    }

    public String getCursor() {
        return cursor;
    }
}
