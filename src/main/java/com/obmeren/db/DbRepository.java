/*
 * Base for the two LiteOrm-backed table singletons. createDatabase builds a LiteOrm single
 * instance for the given name and version, hands it to the table chosen by that name, and returns
 * the table; any other name throws IllegalArgumentException. load runs the subclass's queryAll on
 * an io thread and delivers the list to the listener on the Android main thread, or reports
 * failure through onLoadFailed.
 */
package com.obmeren.db;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.obmeren.db.callback.DbCallbacks;
import com.obmeren.util.Logger;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class DbRepository<T> implements DbCallbacks {

    private static final String TAG = "DATABASE";

    public static DbRepository createDatabase(Context context, String dbName, int version) {

        DataBaseConfig dataBaseConfig = new DataBaseConfig(context, dbName);
        dataBaseConfig.dbVersion = version;
        // A table ignores later init calls once it holds an orm, so calling again with another
        // version still returns the table bound to the first instance.
        LiteOrm liteOrm = LiteOrm.newSingleInstance(dataBaseConfig);

        /**
         * DEBUG LOGS
         */
        liteOrm.setDebugged(true);
        // The database name doubles as the table selector and must equal one of the TABLE_NAME
        // constants.
        switch (dbName) {
            case ScanResultTable.TABLE_NAME:
                ScanResultTable resultTable = ScanResultTable.getInstance();
                resultTable.init(liteOrm);
                return resultTable;

            case EncodeResultTable.TABLE_NAME:
                EncodeResultTable table = EncodeResultTable.getInstance();
                table.init(liteOrm);
                return table;

            default:
                throw new IllegalArgumentException("Wrong Table Name!");

        }


    }

    public abstract List<T> queryAll();

    public void load(final LoadListener listener) {
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                Subscriber subscriber = (Subscriber) o;
                // An exception thrown by queryAll here reaches onError, which reports onLoadFailed
                // to the listener.
                subscriber.onNext(queryAll());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        Logger.logMessage(TAG, "Load Data from db completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onLoadFailed();
                    }

                    @Override
                    public void onNext(Object o) {
                        // Runs on the main thread, so the listener may touch views directly.
                        deliver((List<T>) o);
                    }

                    private void deliver(List<T> data) {
                        Logger.logMessage(TAG, "On Next " + data.size());
                        listener.onLoaded(data);
                    }
                });
    }

}
