/*
 * Pairs a search query with its timestamp and sorts entries newest first.
 */
package com.talderex.daily.model;

public class HistoryInfo implements Comparable<HistoryInfo> {
    public String query;
    public long timestamp;

    public HistoryInfo() {
    }

    public HistoryInfo(String query, long timestamp) {
        this.query = query;
        this.timestamp = timestamp;
    }

    public int compareTo(HistoryInfo info) {
        // The arguments are swapped, so a larger timestamp sorts earlier: 200 comes before 100.
        return Long.compare(info.timestamp, timestamp);
    }

    public String getText() {
        // Joins the two fields with a pipe, as in "news|1500"; a pipe inside the query is not
        // escaped.
        return query + "|" + timestamp;
    }

    public static int signBit(float value) {
        // An unsigned shift of the raw IEEE bits by 31 gives 1 for negatives and -0.0, and 0
        // otherwise.
        return Float.floatToIntBits(value) >>> 31;
    }

    @Override
    public String toString() {
        return "{query='" + query + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
