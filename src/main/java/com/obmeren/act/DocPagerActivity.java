/*
 * Shows the page images of one scanned document folder under ScanFileUtil.rootDir in a
 * three-column grid, and lets the user rename the folder, add a page, or select pages to save,
 * share or delete. onCreate reads the folder name and a caller tag from the intent, lists the
 * folder and hands the matching pages to DocPagerAdapter. The adapter reports selection through
 * onSelectionChanged, which turns on edit mode. The editMode and selectAll flags are shared by
 * onClick, onBackPressed and the delete dialog, and every exit from edit mode resets both and
 * restores the bottom bar and buttons. The caller tag decides which result code is set before the
 * screen closes.
 */
package com.obmeren.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.func.hades.BBaseMaterialViewCompat;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.Analytics;
import com.obmeren.adapter.DocPagerAdapter;
import com.obmeren.ads.AdDelegate;
import com.obmeren.ads.AdHelper;
import com.obmeren.bean.ToggleBean;
import com.obmeren.bean.label.LabelItem;
import com.obmeren.fragment.DocRenameDialogFragment;
import com.obmeren.util.ActivityHelper;
import com.obmeren.util.Navigator;
import com.obmeren.util.ScanFileUtil;
import com.obmeren.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DocPagerActivity extends BBaseActivity implements View.OnClickListener,
    DocPagerAdapter.DocPagerCallback, DocRenameDialogFragment.RenameCallback {
    private RecyclerView pageList;
    private TextView nameText;
    private FrameLayout bottomEditBar;
    private TextView photoButton;
    private ImageView settingButton;
    private DocPagerAdapter adapter;
    /**
     * Created once in onCreate with the starting name; renameFolder updates its initial name so a
     * later rename starts from the current one.
     */
    private DocRenameDialogFragment renameDialog;

    /**
     * Name shown in the title and used for events and previews; onRename overwrites it before
     * renameFolder runs.
     */
    private String docName;
    /**
     * Toggled by the settings button while in edit mode and passed to adapter.updateSelection, so
     * repeated taps alternate between selecting and clearing every page.
     */
    private boolean selectAll = false;
    /**
     * Set true only by onSelectionChanged; while true the settings button selects all instead of
     * opening the rename dialog, and back leaves edit mode instead of the screen.
     */
    private boolean editMode = false;
    /**
     * Caller tag from the intent: "from_pdf" and "from_batch_preview" get their own handling, and
     * any other value takes the default branches.
     */
    private String fromWhich = "";
    /**
     * Name of the folder that holds the pages on disk. It lags behind docName during a rename, so
     * renameFolder can still find the old folder, and is updated only after the move.
     */
    private String currentDocName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHelper.setup(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_pager);

        this.docName = getIntent().getStringExtra("doc_name");
        this.fromWhich = getIntent().getStringExtra("/KEY_FROM_WHICH");
        currentDocName = docName;
        initViews(docName);
        // A missing or empty folder gives null, so no adapter is set and the settings and delete
        // buttons, which check for one, do nothing.
        List<String> pagePaths = listPagePaths(docName);
        if (pagePaths != null) {
            showPages(pagePaths);
        }
        loadAd();
        renameDialog = DocRenameDialogFragment.newInstance(this, this.docName);
        // The show event records "0" when opened from the PDF flow and "1" for any other caller.
        if (fromWhich.equals("from_pdf")) {
            Analytics.recordEvent("/APP/DOC_SCAN_FOLDER_SHOW", "0");
        } else {
            Analytics.recordEvent("/APP/DOC_SCAN_FOLDER_SHOW", "1");
        }
    }

    private void initViews(String docName) {
        nameText = (TextView) findViewById(R.id.doc_name);
        pageList = (RecyclerView) findViewById(R.id.docs_recycler);
        bottomEditBar = (FrameLayout) findViewById(R.id.bottom_edit);
        photoButton = (TextView) findViewById(R.id.photo);
        settingButton = (ImageView) findViewById(R.id.iv_setting);

        // The screen starts outside edit mode: edit bar hidden and the add-photo button shown.
        bottomEditBar.setVisibility(View.GONE);
        photoButton.setVisibility(View.VISIBLE);
        nameText.setText(docName);

        settingButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        findViewById(R.id.go_back).setOnClickListener(this);
        findViewById(R.id.iv_setting).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.download).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
    }

    /**
     * Returns absolute paths of every entry in the folder, sorted by name, or null when the folder
     * is missing or listFiles gives null or nothing.
     */
    private List<String> listPagePaths(String docName) {
        // No separator is added here, so the folder path is rootDir followed directly by the name.
        final String path = ScanFileUtil.rootDir + docName;
        File dir = new File(path);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                // Pages are named by the time they were saved, so name order is page order.
                Arrays.sort(files);
                List<String> pagePaths = new ArrayList<>();
                for (File file : files) {
                    pagePaths.add(file.getAbsolutePath());
                }
                return pagePaths;
            }
        }
        return null;
    }

    private void showPages(List<String> pagePaths) {
        // Pages are laid out three per row.
        pageList.setLayoutManager(new GridLayoutManager(this, 3));
        List<ToggleBean> toggleBeans = new ArrayList<>();
        for (String path : pagePaths) {
            // Only paths containing "_pdf" become grid items, each created with both flags false;
            // other files in the folder are not shown.
            if (path.contains("_pdf")) {
               toggleBeans.add(new ToggleBean(path, false, false));
            }
        }
        // An existing adapter keeps its old items and the list built above is dropped, so
        // renameFolder clears the adapter to force a rebuild from the new paths.
        if (adapter == null) {
            adapter = new DocPagerAdapter(toggleBeans, this);
        }
        pageList.setAdapter(adapter);
    }

    /**
     * One listener serves every button; each branch tests the view id, so only the branch for the
     * tapped view runs.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_setting) {
            if (adapter != null) {
                // In edit mode the first tap selects every page and the next clears them; outside
                // edit mode the tap opens the rename dialog instead.
                if (editMode) {
                    selectAll = !selectAll;
                    adapter.updateSelection(selectAll, editMode);
                } else {
                    renameDialog.show(getSupportFragmentManager(), "dialog");
                }
                Analytics.recordEvent("/APP/DOC_SCAN_FOLDER_EDIT");
            }
        }
        if (view.getId() == R.id.delete) {
            if (adapter != null) {
                confirmDelete();
            }
        }
        if (view.getId() == R.id.download) {
            // Each item's name holds the page's absolute path, as set in showPages, so the
            // selected names are the files to save.
            List<ToggleBean> list = adapter.getItems();
            List<String> pathList = new ArrayList<>();
            for (ToggleBean bean : list) {
                if (bean.isSelected()) {
                    pathList.add(bean.getName());
                }
            }
            ScanFileUtil.showFileList(view.getContext(), pathList);
            ToastUtils.showLongToast(view.getContext(), getString(R.string.save_success));
            // The event records how many pages were selected, for example "3" for three selected
            // pages.
            Analytics.recordEvent("/APP/DOC_SCAN_FOLDER_LP_SAVE", String.valueOf(pathList.size()));
        }
        if (view.getId() == R.id.go_back) {
            // Result 101 is set only for the PDF flow; other callers get no result code from this
            // screen.
            if (fromWhich.equals("from_pdf")) {
                setResult(101);
            }
            finish();
        }
        if (view.getId() == R.id.photo) {
            // The PDF flow gets 102, the batch preview opens the main screen for documents
            // instead, and any other caller gets 108.
            if (fromWhich.equals("from_pdf")) {
                setResult(102);
            } else if (fromWhich.equals("from_batch_preview")) {
                Navigator.startMainToDoc(this);
            } else {
                setResult(108);
            }
            finish();
            Analytics.recordEvent("/APP/DOC_SCAN_FOLDER_ADD");
            // Subscribers on the default EventBus receive a LabelItem carrying 200 and the
            // document name after the screen is told to finish.
            EventBus.getDefault().post(new LabelItem(200, docName));
        }
        if (view.getId() == R.id.share) {
            List<ToggleBean> list = adapter.getItems();
            // Selected pages are turned into File objects from their stored paths and the count of
            // shared pages is logged.
            List<File> pathList = new ArrayList<>();
            for (ToggleBean bean : list) {
                if (bean.isSelected()) {
                    pathList.add(new File(bean.getName()));
                }
            }
            Navigator.shareImages(this, pathList);
            Analytics.recordEvent("/APP/DOC_SCAN_FOLDER_LP_SHARE", String.valueOf(pathList.size()));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first only leaves edit mode, clearing every selection and restoring the bar, the
        // add-photo button and the edit icon, so a second back is needed to leave the screen.
        if (editMode && adapter != null) {
            editMode = false;
            selectAll = false;
            adapter.updateSelection(false, false);
            bottomEditBar.setVisibility(View.GONE);
            photoButton.setVisibility(View.VISIBLE);
            settingButton.setImageResource(R.mipmap.doc_edit);
        } else {
            // For the PDF flow, result 101 is set before the screen closes so the caller can tell
            // a back exit apart.
            if (fromWhich.equals("from_pdf")) {
                setResult(101);
                finish();
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Shows a native ad in the material_native view, using the ad id from AdHelper and passing
     * "/APP/SCAN_AD_CLOSE" as the event name.
     */
    private void loadAd() {
        final int davinciId = AdHelper.DavinciIds.getDavinciId4();
        BBaseMaterialViewCompat nativeView = (BBaseMaterialViewCompat) findViewById(R.id.material_native);
        AdDelegate delegate = new AdDelegate(davinciId, nativeView, "/APP/SCAN_AD_CLOSE");
        delegate.show();
    }

    @Override
    public void onSelectionChanged(boolean haveSelection) {
        // A false report changes nothing, so edit mode ends only through back or the delete
        // dialog's cancel button.
        if (haveSelection) {
            editMode = true;
            bottomEditBar.setVisibility(View.VISIBLE);
            photoButton.setVisibility(View.GONE);
            settingButton.setImageResource(R.mipmap.select_all);
            Analytics.recordEvent("/APP/DOC_SCAN_FOLDER_LP");
        }
    }

    @Override
    public void onItemOpened(String docPath) {
        // Opens the preview with the document name and the tapped page's path.
        Navigator.openImagePreview(this, docName, docPath);
        Analytics.recordEvent("/APP/DOC_SCAN_FOLDER_CLICK");
    }

    @Override
    public void onRename(String newName) {
        // The save event records "2" when the name is unchanged and "1" otherwise, including an
        // empty name.
        if (newName.equals(docName)) {
            Analytics.recordEvent("/APP/DOC_SCAN_FOLDER_SAVE", "2");
        } else {
            Analytics.recordEvent("/APP/DOC_SCAN_FOLDER_SAVE", "1");
        }
        // An empty name keeps the old name and shows a toast; otherwise the title is updated and
        // the folder is moved.
        if (!TextUtils.isEmpty(newName)) {
            docName = newName;
            nameText.setText(docName);
            renameFolder(docName);
        } else {
            ToastUtils.showLongToast(this, getString(R.string.doc_name_empty));
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onDismissed(String preName) {

    }

    /**
     * Asks before deleting the selected pages; cancel leaves edit mode the same way back does.
     */
    private void confirmDelete() {
        AlertDialog dlg = new AlertDialog.Builder(this)
            .setTitle(R.string.tips)
            .setMessage(R.string.sure_delete)
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (editMode) {
                        if (adapter != null) {
                            editMode = false;
                            selectAll = false;
                            adapter.updateSelection(false, false);
                            bottomEditBar.setVisibility(View.GONE);
                            photoButton.setVisibility(View.VISIBLE);
                            settingButton.setImageResource(R.mipmap.doc_edit);
                        }
                    }
                }
            })
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    List<ToggleBean> toggleBeans = adapter.getItems();
                    // Iterating a copy lets selected items be removed from toggleBeans inside the
                    // loop without a ConcurrentModificationException.
                    List<ToggleBean> copy = new ArrayList<>();
                    copy.addAll(toggleBeans);
                    int count = 0;
                    for (ToggleBean bean : copy) {
                        if (bean.isSelected()) {
                            count += 1;
                            ScanFileUtil.deleteFile(bean.getName());
                            toggleBeans.remove(bean);
                        }
                    }
                    // When no grid items remain the whole folder is deleted and the screen closes,
                    // with 101 for the PDF flow; otherwise the grid is redrawn. Example: five
                    // pages with two selected gives count 2, three pages stay and the event logs
                    // "2".
                    if (toggleBeans.size() == 0) {
                        ScanFileUtil.deleteFile(ScanFileUtil.rootDir + docName);
                        if (fromWhich.equals("from_pdf")) {
                            setResult(101);
                        }
                        finish();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    Analytics.recordEvent("/APP/DOC_SCAN_FOLDER_LP_DELETE", String.valueOf(count));
                }
            }).create();
        dlg.show();
    }

    // Moves every page of the current folder into the folder of the new name, then removes the old folder.
    private void renameFolder(String newName) {
        if (!TextUtils.isEmpty(newName)) {
            // The next time the rename dialog opens it is prefilled with the new name.
            renameDialog.setInitialName(newName);
            // The source folder comes from currentDocName because onRename has already replaced
            // docName. Example: renaming "A" to "B" moves A/x to B/x, deletes A when every file
            // moved, and sets currentDocName to "B".
            File[] files = new File(ScanFileUtil.rootDir + currentDocName).listFiles();
            File toFile = new File(ScanFileUtil.rootDir + newName);
            // The target folder is created when missing; for the same name it already exists and
            // is left as is.
            if (!toFile.exists()) {
                toFile.mkdirs();
            }
            boolean allMoved = true;
            for (File file : files) {
                String path = ScanFileUtil.rootDir + newName + "/" + file.getName();
                // A file that fails to move stays in the old folder, which is then kept.
                allMoved &= file.renameTo(new File(path));
            }
            // The same name moves every file onto itself, so its folder must stay.
            if (allMoved && !newName.equals(currentDocName)) {
                ScanFileUtil.deleteFile(ScanFileUtil.rootDir + currentDocName);
            }
            // Later renames then start from the folder the files now live in.
            currentDocName = newName;
            // The grid is built again from the moved files, so share and delete reach them.
            adapter = null;
            showPages(listPagePaths(newName));
        } else {
            ToastUtils.showLongToast(this, getString(R.string.doc_name_empty));
        }
    }
}
