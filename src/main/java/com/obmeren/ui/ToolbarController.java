/*
 * Installs the activity's toolbar as its support action bar. It offers chainable setters that set
 * the title and show it, or add a back icon that calls the activity's onBackPressed().
 */
package com.obmeren.ui;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.qrcode.barcode.reader.scanner.free.R;

public class ToolbarController {
    private Toolbar toolbar;
    private ActionBar actionBar;
    private AppCompatActivity activity;

    /**
     * Must run after the activity's layout containing toolbar_tittle_act has been set, because the
     * toolbar is looked up and installed here. getSupportActionBar() is read only after
     * setSupportActionBar(), so it reflects this toolbar.
     */
    public ToolbarController(AppCompatActivity act) {
        this.activity = act;
        toolbar = act.findViewById(R.id.toolbar_tittle_act);
        act.setSupportActionBar(toolbar);
        actionBar = act.getSupportActionBar();
    }

    public ToolbarController setTitle(int titleRes) {
        toolbar.setTitle(titleRes);
        actionBar.setDisplayShowTitleEnabled(true);
        return this;
    }

    public ToolbarController setTitle(String title) {
        toolbar.setTitle(title);
        actionBar.setDisplayShowTitleEnabled(true);
        return this;
    }

    public ToolbarController setTitleFromActivity() {
        toolbar.setTitle(activity.getTitle());
        actionBar.setDisplayShowTitleEnabled(true);
        return this;
    }

    public ToolbarController showBackButton() {
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        return this;
    }
}
