package com.android.m6.guestlogin.model;

/**
 * One login channel of the bootstrap's list: its row (line), place in the row and channel code.
 */
public class M6_LoginChannelItem {
    private String line;
    private String index;
    private String name;

    public M6_LoginChannelItem(String line, String index, String name) {
        this.line = line;
        this.index = index;
        this.name = name;
    }

    public String getLine() {
        return line;
    }

    public String getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
