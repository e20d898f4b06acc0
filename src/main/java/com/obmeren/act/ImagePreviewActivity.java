/*
 * Pages through the saved images of one document folder, starting at a chosen image, with a
 * counter such as 2/5 above the pager. Download passes the current image to the file utility and
 * share hands it to the share navigator. Both read the image from the same path list the pager
 * adapter was built with.
 */
package com.obmeren.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.daltedex.business.base.BBaseActivity;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.Analytics;
import com.obmeren.adapter.ImagePreviewAdapter;
import com.obmeren.util.ActivityHelper;
import com.obmeren.util.Navigator;
import com.obmeren.util.ScanFileUtil;
import com.obmeren.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImagePreviewActivity extends BBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager imagePager;
    private TextView pageCountView;
    private List<String> imagePaths;
    private int pageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHelper.setup(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        Intent intent = getIntent();
        String docName = intent.getStringExtra("doc_name");
        String selectedImagePath = intent.getStringExtra("select_name");
        // initViews must come first, since loadImagePaths writes the counter text.
        initViews();
        imagePaths = loadImagePaths(docName, selectedImagePath);
        pageCount = imagePaths.size();
        ImagePreviewAdapter pagerAdapter = new ImagePreviewAdapter(imagePaths);
        imagePager.setAdapter(pagerAdapter);
        imagePager.addOnPageChangeListener(this);
        // The selected path has to equal an absolute path from the listing to be found.
        imagePager.setCurrentItem(imagePaths.indexOf(selectedImagePath));
        Analytics.recordEvent("/APP/DOC_SCAN_FOLDER_PREVIEW");
    }

    private void initViews() {
        findViewById(R.id.go_back).setOnClickListener(this);
        findViewById(R.id.download).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);

        pageCountView = (TextView) findViewById(R.id.doc_num);
        imagePager = (ViewPager) findViewById(R.id.view_pager);
    }

    /**
     * Returns the absolute paths of all entries in rootDir joined directly with the folder name,
     * sorted by name, and sets the starting counter.
     */
    private List<String> loadImagePaths(String folderName, String selectedImagePath) {
        List<String> imgPaths = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, and the sort below does
        // not guard against that. Pages are named by the time they were saved, so name order is
        // page order.
        File[] files = new File(ScanFileUtil.rootDir + folderName).listFiles();
        Arrays.sort(files);
        for (File file : files) {
            imgPaths.add(file.getAbsolutePath());
        }
        int index = imgPaths.indexOf(selectedImagePath);
        // Example: the third of five files reads 3/5; a path not in the list gives index -1 and
        // 0/5.
        pageCountView.setText((index + 1) + "/" + imgPaths.size());
        return imgPaths;
    }

    @Override
    public void onClick(View v) {
        // Each id is tested separately; only one can match a given view.
        if (v.getId() == R.id.go_back) {
            onBackPressed();
        }
        if (v.getId() == R.id.download) {
            String imgPath = imagePaths.get(imagePager.getCurrentItem());
            // The file utility takes a list, so the single current path is wrapped in one.
            List<String> paths = new ArrayList<>();
            paths.add(imgPath);
            ScanFileUtil.showFileList(this, paths);
            ToastUtils.showLongToast(this, getString(R.string.save_success));
            Analytics.recordEvent("/APP/DOC_SCAN_FOLDER_PREVIEW_SAVE");
        }
        if (v.getId() == R.id.share) {
            String imgPath = imagePaths.get(imagePager.getCurrentItem());
            Navigator.shareImage(this, new File(imgPath));
            Analytics.recordEvent("/APP/DOC_SCAN_FOLDER_PREVIEW_SHARE");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // pageCount is fixed when the screen is created; position 0 of four reads 1/4.
        pageCountView.setText((position + 1) + "/" + pageCount);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
