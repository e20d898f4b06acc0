/*
 * Debug screen where one button flips the bbase debug flag and relabels itself from the new value.
 */
package com.obmeren.act;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.bbase;
import com.qrcode.barcode.reader.scanner.free.R;

public class TestActivity extends BBaseActivity {

    private Button debugButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        initDebugButton();
        updateDebugText();
    }

    private void initDebugButton() {
        debugButton = (Button) findViewById(R.id.btn_test_debug);
        debugButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the inverse of the value isDebug currently returns.
                bbase.Ext.setDebug(!bbase.isDebug());
                updateDebugText();
            }
        });
    }

    private void updateDebugText() {
        // The label is "debug:" followed by the negation of isDebug(), for example "debug:true"
        // when isDebug() returns false.
        debugButton.setText("debug:" + !bbase.isDebug());
    }
}
