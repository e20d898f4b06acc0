/*
 * Lists each scanned-document folder under ScanFileUtil.rootDir, newest first, with holder rows
 * mixed in, and lets the user open one or select several to share, save or delete. scanFolders
 * builds the rows, setupList or onResume puts them on screen, and onPause flags a rebuild for the
 * next resume. Selection mode starts when the adapter calls onSelectionChanged; the top button
 * toggles select-all, and back or cancelling the delete dialog leaves the mode. In each
 * ScanOptions row isEnabled marks a holder and isVisible is read as selected.
 */
package com.obmeren.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.business.base.BBaseActivity;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.Analytics;
import com.obmeren.adapter.DocListAdapter;
import com.obmeren.bean.ScanOptions;
import com.obmeren.util.ActivityHelper;
import com.obmeren.util.Navigator;
import com.obmeren.util.ScanFileUtil;
import com.obmeren.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 文档列表
 */
public class DocListActivity extends BBaseActivity implements View.OnClickListener, DocListAdapter.DocListCallback {
    private TextView titleView;
    private ImageView settingButton;
    private FrameLayout bottomEditBar;
    private RecyclerView recyclerView;
    private DocListAdapter adapter;
    private Context context;
    /**
     * Flipped by each tap on the top button and passed to the adapter together with onSelection.
     */
    private boolean selectAll = false;
    /**
     * True from the adapter's selection callback until back or the delete dialog's cancel clears
     * it; while true, row taps open nothing.
     */
    private boolean onSelection = false;
    private LinearLayout emptyView;
    /**
     * Set on each pause so the next resume rebuilds the rows; false only before the first pause.
     */
    private boolean refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same order as BaseActivity, which this screen does not extend: helper setup, then the
        // parent onCreate.
        ActivityHelper.setup(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_list);
        initViews();
        setupList();
        // Assigned after setupList; read later by the save toast and by the file listing on the io
        // thread.
        context = this;
        Analytics.recordEvent("/APP/DOC_SCAN_FOLDER_LIST");

    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.doc_name);
        settingButton = (ImageView) findViewById(R.id.iv_setting);
        bottomEditBar = (FrameLayout) findViewById(R.id.bottom_edit);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        titleView.setText(getString(R.string.my_doc));
        emptyView = (LinearLayout) findViewById(R.id.no_doc_ll);

        settingButton.setOnClickListener(this);
        findViewById(R.id.go_back).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.download).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.add_first_doc).setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The folder scan, with its folder-info event, runs on every resume including the first,
        // but its rows are used only when refresh is set.
        List<ScanOptions> items = scanFolders();
        if (refresh && adapter != null) {
            refresh = false;
            adapter.setItems(items);
            // The empty view shows when nothing is left, and the list again when folders reappear.
            emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);
        } else if (refresh) {
            // The screen opened with no folders, so there is no list yet to reload.
            setupList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any trip away, such as opening a document, marks the list stale.
        refresh = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * No adapter is made when there are no folders, so adapter stays null until a later resume
     * finds some.
     */
    private void setupList() {
        List<ScanOptions> items = scanFolders();
        if (items.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new DocListAdapter(items, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.go_back) {
            onBackPressed();
        }

        if (v.getId() == R.id.iv_setting) {
            // Each tap switches between all rows and none selected, sent along with whether
            // selection mode is on.
            selectAll = !selectAll;
            adapter.updateSelection(selectAll, onSelection);
        }

        if (v.getId() == R.id.delete) {
            confirmDelete();
        }

        if (v.getId() == R.id.download) {
            // false means save: the selected folders' files are listed instead of deleted.
            processSelected(false);
        }

        if (v.getId() == R.id.share) {
            shareSelected();
        }

        if (v.getId() == R.id.add_first_doc) {
            Navigator.startMainToDoc(this);
        }

    }

    /**
     * 分享选中的图片
     */
    private void shareSelected() {
        // Folder names of rows marked by isVisible are gathered first, then every file of each
        // folder.
        List<ScanOptions> allOptions = adapter.getItems();
        List<String> selectedList = new ArrayList<>();
        List<File> items = new ArrayList<>();
        for (ScanOptions options : allOptions) {
            if (options.isVisible()) {
                selectedList.add(options.getLabel());
            }
        }
        for (String s : selectedList) {

            // The label is appended straight to rootDir, so rootDir has to end with a path
            // separator.
            File file = new File(ScanFileUtil.rootDir + s);
            File[] files = file.listFiles();
            if (files != null) {
                // Name order is page order.
                Arrays.sort(files);
                items.addAll(Arrays.asList(files));
            }


        }
        // All files of all selected folders go into one share; the event records the file count,
        // not the folder count.
        Navigator.shareImages(this, items);
        Analytics.recordEvent("/APP/DOC_SCAN_FOLDER_LIST_LP_SHARE", String.valueOf(items.size()));
    }

    private void processSelected(final boolean delete) {
        List<ScanOptions> allOptions = adapter.getItems();
        // The loop walks this copy so rows can be removed from allOptions mid-loop without a
        // ConcurrentModificationException.
        List<ScanOptions> copy = new ArrayList<>();
        copy.addAll(allOptions);
        int selectCount = 0;
        // Counts unselected rows that are not holders, that is, folders that stay after a delete.
        int docsLeft = 0;
        List<String> items = new ArrayList<>();
        for (ScanOptions options : copy) {
            if (options.isVisible()) {
                selectCount++;
                items.add(options.getLabel());
                if (delete) {
                    allOptions.remove(options);
                }
            } else if (!options.isEnabled()) {
                docsLeft++;
            }
        }

        if (delete) {
            adapter.notifyDataSetChanged();
            // Each selected row added one label, so size equals selectCount and the empty view
            // shows exactly when docsLeft is 0; deleting both of two folders hides the list,
            // holders and all.
            int size = items.size();

            /**
             * 没有文档行剩下时显示空布局
             */

            if (selectCount == size && docsLeft == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // The toast shows at once, before the files are listed on the io thread.
            ToastUtils.showLongToast(context, getString(R.string.save_success));
        }
        // Each selected folder name is handled on an io() scheduler thread, so the disk work lags
        // behind the already updated list.
        Observable.from(items).subscribeOn(Schedulers.io()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                handlePath((String) o);
            }

            public void handlePath(String s) {
                File file = new File(ScanFileUtil.rootDir + s);
                File[] files = file.listFiles();
                // A delete removes every file in the folder and then the folder itself; a folder
                // that cannot be listed is left untouched in both branches.
                if (delete && files != null) {
                    for (File descFile : files) {
                        ScanFileUtil.deleteFile(descFile.getAbsolutePath());
                    }
                    ScanFileUtil.deleteFile(ScanFileUtil.rootDir + s);
                } else if (files != null) {
                    List<String> list = new ArrayList<>();
                    for (File descFile : files) {
                        list.add(descFile.getAbsolutePath());
                    }

                    // A save hands the folder's absolute file paths to ScanFileUtil.showFileList,
                    // called from the io thread with the activity context.
                    ScanFileUtil.showFileList(context, list);
                }

            }

        });

        if (delete) {
            Analytics.recordEvent("/APP/DOC_SCAN_FOLDER_LIST_LP_DELETE", String.valueOf(items.size()));
        } else {
            Analytics.recordEvent("/APP/DOC_SCAN_FOLDER_LIST_LP_SAVE", String.valueOf(items.size()));
        }
    }

    /**
     * Builds the rows from rootDir and records one folder-info entry whose key is the count of
     * entries in rootDir and whose value lists each shown folder's file count followed by a comma;
     * folders A (3 files, newer) and B (1 file) plus the origin folder give {"3": "3,1,"}.
     */
    private List<ScanOptions> scanFolders() {
        HashMap<String, String> param = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        List<ScanOptions> items = new ArrayList<>();
        File rootFile = new File(ScanFileUtil.rootDir);
        File[] files = rootFile.listFiles();

        if (files != null) {
            // Newest first by last-modified time; comparing the sign of the long difference, not
            // casting it to int, keeps gaps beyond int range ordered right.
            Arrays.sort(files, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByModified((File) o1, (File) o2);
                }

                public int compareByModified(File file1, File file2) {
                    long difference = file1.lastModified() - file2.lastModified();
                    if (difference > 0) {
                        return -1;
                    } else if (difference == 0) {
                        return 0;
                    } else {
                        return 1; //修改时间在后的降序排序
                    }
                }
            });
            for (File file : files) {
                // The folder named by R.string.origin and "My Origin Batch Doc" are never listed;
                // neither are empty or unreadable folders.
                if (!file.getName().equals(getString(R.string.origin)) && !file.getName().equals("My Origin Batch Doc")) {
                    ScanOptions options = new ScanOptions();
                    File[] pdfFiles = file.listFiles();
                    if (pdfFiles != null && pdfFiles.length >= 1) {
                        sb.append(pdfFiles.length + ",");
                        options.setEnabled(false);
                        options.setLabel(file.getName());
                        options.setCount(pdfFiles.length);
                        // The last entry as listed gives the row's preview path and its hint.
                        options.setText(pdfFiles[pdfFiles.length - 1].getAbsolutePath());
                        // The hint is the file name up to its first underscore with each '-'
                        // turned into '/', so "a-b-c_d" gives "a/b/c"; a name without an
                        // underscore is kept whole.
                        String[] nameParts = pdfFiles[pdfFiles.length - 1].getName().replaceAll("-", "/").split("_");
                        if (nameParts != null) {
                            options.setHint(nameParts[0]);
                        } else {
                            options.setHint("");
                        }
                        // Rows start unselected.
                        options.setVisible(false);
                        items.add(options);
                    }
                }
            }
            // Inserts a holder at index 1 and then every 8 positions until the index passes the
            // list end, where add throws IndexOutOfBoundsException and the loop ends. With 10
            // folders holders go to 1 and 9, and the try at 17 on a 12-row list stops it; fewer
            // than two folders get none.
            int position = 1;
            boolean addMore = true;
            while (addMore) {
                if (items.size() >= 2) {
                    try {
                        ScanOptions holder = new ScanOptions();
                        holder.setEnabled(true);
                        items.add(position, holder);
                        position += 8;
                    } catch (Exception e) {
                        e.printStackTrace();
                        addMore = false;
                    }
                } else {
                    addMore = false;
                }
            }


        }

        if (files != null) {
            param.put(String.valueOf(files.length), sb.toString());

        } else {
            param.put("0", sb.toString());
        }

        Analytics.recordEventWithParams("/APP/DOC_SCAN_FOLDER_INFO", param);
        return items;
    }

    @Override
    public void onSelectionChanged(boolean enabled) {
        if (enabled) {
            onSelection = true;
            settingButton.setVisibility(View.VISIBLE);
            bottomEditBar.setVisibility(View.VISIBLE);
            Analytics.recordEvent("/APP/DOC_SCAN_FOLDER_LIST_LP");
        }

    }

    @Override
    public void onBackPressed() {
        // In selection mode back only leaves the mode, clearing select-all and hiding the edit
        // bars; a second back leaves the screen.
        if (onSelection && adapter != null) {
            onSelection = false;
            selectAll = false;
            settingButton.setVisibility(View.GONE);
            bottomEditBar.setVisibility(View.GONE);
            adapter.updateSelection(false, false);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A document opened from this list with request 107 that finishes with result 108 closes
        // this list too.
        if (requestCode == 107 && resultCode == 108) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemOpened(String path) {

        if (!onSelection) {
            Navigator.openDocPager(this, 107, path, "from_pdf");
            Analytics.recordEvent("/APP/DOC_SCAN_FOLDER_LIST_CLICK");
        }
    }


    /**
     * Cancel leaves selection mode entirely; OK deletes the selected folders.
     */
    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setMessage(R.string.sure_delete)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onSelection && adapter != null) {
                            onSelection = false;
                            selectAll = false;
                            settingButton.setVisibility(View.GONE);
                            bottomEditBar.setVisibility(View.GONE);
                            adapter.updateSelection(false, false);
                        }

                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        processSelected(true);

                    }
                })
                .show();
    }
}
