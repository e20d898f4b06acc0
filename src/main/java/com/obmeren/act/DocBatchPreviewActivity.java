/*
 * Shows the images of one batch scan, listed from the directory passed as "/FILE_ROOT_PATH", as a
 * horizontal pager that snaps to one page at a time. currentPage and the counter follow the scroll
 * once it settles, and delete and edit act on currentPage through the adapter. Edit opens the
 * image editor with request 142, and the path it returns replaces that page. Done converts all
 * remaining paths to one PDF on a background AsyncTask, then opens the document pager with request
 * 143, whose return sends the user to the document list. Back hands the remaining page count to
 * the caller as "/KEY_BATCH_CNT".
 */
package com.obmeren.act;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.Analytics;
import com.obmeren.adapter.ImageListAdapter;
import com.obmeren.bean.label.Placeholder;
import com.obmeren.util.AppPrefs;
import com.obmeren.util.Navigator;
import com.obmeren.util.RangeUtil;
import com.obmeren.util.ScanFileUtil;
import com.obmeren.util.ToastUtils;
import com.evrelia.common.task.TaskRunner;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 批量扫描，保存，预览使用
 */

public class DocBatchPreviewActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView pagerText;
    private LinearLayoutManager layoutManager;
    private ImageListAdapter adapter;
    /**
     * Adapter index of the page on screen; reset to 0 when the layout manager reports no usable
     * position.
     */
    private int currentPage = 0;
    private String editedImagePath;
    /**
     * Held statically; onDestroy cancels it and clears the reference if it has not been cancelled
     * yet.
     */
    private static AsyncTask<Void, Void, String> previewTask;
    private ImageView loadingView;
    private TextView finishHint;
    /**
     * Path of the PDF from the last successful save, sent as "doc_name" when a page is opened for
     * editing; null until a save succeeds.
     */
    private String docPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_batch_preview);

        List<String> paths = loadDocPaths();
        if (paths == null || paths.size() == 0) {
            ToastUtils.showShortToast(this, "No Doc Found");
            finish();
        }

        adapter = new ImageListAdapter(this, paths);
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts the worker if the PDF is still being written, and a
        // cancelled AsyncTask skips onPostExecute, so onSaved does not run against a destroyed
        // screen.
        if (previewTask != null && !previewTask.isCancelled()) {
            previewTask.cancel(true);
            previewTask = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_delete:
                // Nothing is left to delete or edit once the last page is gone and the screen closes.
                if (adapter.getItemCount() == 0) {
                    break;
                }
                // After removal, updatePagerText rereads the visible position and the new count,
                // falling back to page 1 if the position no longer fits.
                adapter.removePath(currentPage);
                updatePagerText();
                Analytics.recordEvent("/APP/DOC_SCAN_PREVIEW_DELETE");
                break;
            case R.id.iv_edit:
                if (adapter.getItemCount() == 0) {
                    break;
                }
                Bundle bundle = new Bundle();
                bundle.putString("doc_name", docPath);
                // The editor receives the current page's image, the PDF path of any earlier save
                // and the origin marker 1; request code 142 ties the reply to onActivityResult.
                bundle.putString("scanner_image_path", adapter.getPaths().get(currentPage));
                bundle.putInt("/FROM_WHICH_ACT", 1);
                Navigator.openImageEditForResult(this,bundle,142);
                Analytics.recordEvent("/APP/DOC_SCAN_PREVIEW_EDIT");
                break;
            case R.id.iv_preview_nike:
                startSaveTask();
                // The recorded value is the number of pages being saved.
                Analytics.recordEvent("/APP/DOC_SCAN_PREVIEW_DONE",Integer.toString(adapter.getItemCount()));
                break;
            case R.id.go_back:
                onBackPressed();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The caller learns how many pages remain after deletions.
        intent.putExtra("/KEY_BATCH_CNT", adapter.getItemCount());
        setResult(RESULT_OK, intent);
        super.onBackPressed();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the document pager opened after a save, whatever its result code, closes
        // this screen and opens the document list.
        if (requestCode == 143) {
            Navigator.openDocList(this);
            finish();
        }
        if (requestCode == 142 && resultCode == RESULT_OK) {

            // The editor returns the edited file as "/EDIT_IMG_PATH"; without it the page is left
            // as it was and the failure toast shows.
            editedImagePath = data.getStringExtra("/EDIT_IMG_PATH");
            if (editedImagePath != null) {
                adapter.setPath(currentPage, editedImagePath);
            } else {
                ToastUtils.showShortToast(this, getString(R.string.doc_batch_edit_fail));
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private List<String> loadDocPaths() {
        String dirPath = getIntent().getStringExtra("/FILE_ROOT_PATH");

        // A null or empty result makes onCreate show "No Doc Found" and finish.
        return ScanFileUtil.listBatchFiles(dirPath);
    }


    private void initViews() {
        findViewById(R.id.go_back).setOnClickListener(this);
        findViewById(R.id.iv_preview_nike).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);
        findViewById(R.id.iv_edit).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rcv_doc_batch_preview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        // Kept so updatePagerText can ask for the fully visible position.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Counting only once scrolling is idle reads the snapped page, not one caught
                // mid-swipe.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updatePagerText();
                }
            }
        });

        // The snap helper settles each swipe on a single page, so after a fling one item is fully
        // visible.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);

        pagerText = (TextView) findViewById(R.id.tv_batch_pager);
        // Starts at 1 because the list opens on its first page.
        pagerText.setText(1 + "/" + adapter.getItemCount());

        finishHint = (TextView) findViewById(R.id.tv_batch_finish_hint);
        // The hint shows on each visit until the first 5-second timer fires and clears the flag;
        // later visits skip it.
        if (AppPrefs.isFirstEnterBatchPreview()) {
            finishHint.setVisibility(View.VISIBLE);
            TaskRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishHint.setVisibility(View.GONE);
                    AppPrefs.setFirstEnterBatchPreview(false);
                }
            }, 5000L);
        }
        loadingView = (ImageView) findViewById(R.id.iv_loading);
    }

    private void updatePagerText() {
        // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully visible; that or
        // any index RangeUtil.isOutOfRange rejects for the current count becomes 0. With 3 pages
        // and index 2 the counter reads "3/3".
        currentPage = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (RangeUtil.isOutOfRange(currentPage, adapter.getItemCount())) {
            currentPage = 0;
        }
        pagerText.setText(currentPage + 1 + "/" + adapter.getItemCount());
    }

    private void startSaveTask() {

        previewTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                // Before the save starts, the loader spins and the list is dimmed to 0.8 alpha.
                loadingView.setVisibility(View.VISIBLE);
                recyclerView.setAlpha(0.8f);
                loadingView.startAnimation(AnimationUtils.loadAnimation(loadingView.getContext(), R.anim.rotate_loading));
            }

            @Override
            protected String doInBackground(Void... voids) {
                String relatedPath = null;
                try {
                     // An IOException leaves the result null, which onSaved reports as a failed
                     // document.
                     relatedPath = ScanFileUtil.saveAllAsPdf(adapter.getPaths());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return relatedPath;

            }

            @Override
            protected void onPostExecute(String s) {
                onSaved(s);
            }

            protected void onSaved(String relatedPath) {
                if (relatedPath != null) {
                    docPath = relatedPath;
                    // Request 143 brings the pager's return to onActivityResult, which then opens
                    // the document list; a Placeholder event goes to the default EventBus for its
                    // subscribers.
                    Navigator.openDocPager(DocBatchPreviewActivity.this, 143, relatedPath, "from_batch_preview");
                    EventBus.getDefault().post(new Placeholder());
                } else {
                    ToastUtils.showShortToast(getApplicationContext(), getApplicationContext().getString(R.string.doc_create_fail));
                }

                // The loader is stopped and hidden after success and after failure alike.
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);

            }
        };
        previewTask.execute();
    }
}
