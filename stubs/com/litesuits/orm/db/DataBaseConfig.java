/*
 * Small working replacement for the ORM library's database config.
 */
package com.litesuits.orm.db;

import android.content.Context;

public class DataBaseConfig {
    public Context context;
    public String dbName;
    public int dbVersion = 1;

    public DataBaseConfig(Context context, String dbName) {
        this.context = context.getApplicationContext();
        this.dbName = dbName;
    }
}
