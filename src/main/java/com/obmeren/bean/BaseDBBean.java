package com.obmeren.bean;

/**
 * Row key and record time shared by the stored beans; the ORM fills id on insert.
 */
public class BaseDBBean {
    /**
     * Stays 0 until the ORM assigns the row key on insert.
     */
    protected int id;
    protected long timestamp;

    public BaseDBBean(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
