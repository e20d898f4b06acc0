/*
 * Singleton table of scan results stored through LiteOrm and bound once to an orm by init from
 * createDatabase. saveParsedResult turns a ZXing ParsedResult into a ScanResultBean holding its
 * type name, its full JSON form, its display text and a timestamp, then inserts it. queryAll
 * returns all rows in reverse of the order LiteOrm gives; every data method needs init to have run
 * first.
 */
package com.obmeren.db;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.client.result.ParsedResult;
import com.litesuits.orm.LiteOrm;
import com.obmeren.bean.ScanResultBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScanResultTable extends DbRepository<ScanResultBean> {

    private AtomicBoolean initialized = new AtomicBoolean(false);
    private volatile LiteOrm liteOrm;
    private static volatile ScanResultTable instance;
    public static final String TABLE_NAME = "ScanResult";

    public static ScanResultTable getInstance() {
        if (instance == null) {
            synchronized (ScanResultTable.class) {
                if (instance == null) {
                    instance = new ScanResultTable();
                }
            }
        }
        return instance;
    }

    public void init(LiteOrm orm) {
        // Later calls are ignored once an orm is held; a null orm leaves the table unbound.
        if (initialized.get()) return;
        liteOrm = orm;
        if (liteOrm != null) {
            initialized.set(true);
        }
    }

    public void insert(ScanResultBean bean) {

        liteOrm.insert(bean);
    }

    public void delete(ScanResultBean bean) {
        liteOrm.delete(bean);
    }

    public void deleteAll() {
        liteOrm.delete(ScanResultBean.class);
    }

    @Override
    public List<ScanResultBean> queryAll() {

        ArrayList<ScanResultBean> list = liteOrm.query(ScanResultBean.class);
        Collections.reverse(list);
        return list;
    }

    public void saveParsedResult(ParsedResult parsedResult) {
        // serializeSpecialFloatingPointValues lets Gson write NaN and infinite doubles, which it
        // otherwise rejects with an exception.
        Gson gson = new GsonBuilder()
                .serializeSpecialFloatingPointValues()
                .create();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));

        ScanResultBean bean = new ScanResultBean(parsedResult.getType().toString(), gson.toJson(parsedResult), parsedResult.getDisplayResult(), calendar.getTimeInMillis());
        insert(bean);
    }
}
