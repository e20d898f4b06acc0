/*
 * Singleton table of user-created QR codes stored through LiteOrm and bound once to an orm by init
 * from createDatabase. insert and update stamp the bean with the current time before writing, and
 * queryAll returns all rows in reverse of the order LiteOrm gives. Every data method needs init to
 * have run first, since liteOrm stays null until then.
 */
package com.obmeren.db;

import com.litesuits.orm.LiteOrm;
import com.obmeren.bean.UserInputQRCodeBean;
import com.obmeren.util.DebugAssert;
import com.obmeren.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

public class EncodeResultTable extends DbRepository<UserInputQRCodeBean> {
    /**
     * Set only once a non-null orm arrives, so init(null) leaves the table open to a later init.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    public static final String TABLE_NAME = "EncodeResult";
    private volatile LiteOrm liteOrm;
    private static volatile EncodeResultTable instance;

    /**
     * Double-checked creation; the volatile field lets other threads see a fully built instance.
     */
    public static EncodeResultTable getInstance() {
        if (instance == null) {
            synchronized (ScanResultTable.class) {
                if (instance == null) {
                    instance = new EncodeResultTable();
                }
            }
        }
        return instance;
    }

    public void init(LiteOrm orm) {
        if (initialized.get()) return;
        liteOrm = orm;
        if (liteOrm != null) {
            initialized.set(true);
        }
    }

    public void insert(UserInputQRCodeBean bean) {
        // A null bean triggers DebugAssert.fail and nothing is written.
        if (bean == null) {
            DebugAssert.fail();
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        // The timestamp is rewritten on every insert and update, so it holds the time of the last
        // write.
        bean.setTimestamp(calendar.getTimeInMillis());
        long rst = liteOrm.insert(bean);
        Logger.logMessage("vz-" + TABLE_NAME + "Db", "insert , " + rst + bean);
    }

    public void update(UserInputQRCodeBean bean) {
        if (bean == null) {
            DebugAssert.fail();
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        bean.setTimestamp(calendar.getTimeInMillis());
        long rst = liteOrm.update(bean);
        Logger.logMessage("vz-" + TABLE_NAME + "Db", "insert , " + rst + bean);
    }

    public void delete(UserInputQRCodeBean bean) {
        liteOrm.delete(bean);
    }

    public void deleteAll() {
        liteOrm.delete(UserInputQRCodeBean.class);
    }

    @Override
    public List<UserInputQRCodeBean> queryAll() {

        // The list is reversed in place and that same list goes to the caller.
        ArrayList<UserInputQRCodeBean> list = liteOrm.query(UserInputQRCodeBean.class);
        Collections.reverse(list);
        Logger.logMessage("vz-" + TABLE_NAME + "Db", "queryAll " + list);
        return list;
    }

}
