package com.evmevik.thirdstep.bid;

// One bid row: digits, points and the session (or type) it is placed for
public class BidEntry {
    private final String digit, point, type;

    public BidEntry(String digit, String point, String type) {
        this.digit = digit;
        this.point = point;
        this.type = type;
    }

    public String getDigit() {
        return digit;
    }

    public String getPoint() {
        return point;
    }

    public String getType() {
        return type;
    }
}
