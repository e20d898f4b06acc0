/*
 * Form for entering the content of a new or stored QR code of one type. onCreate reads the type
 * name, an optional UserInputQRCodeBean and a db mode from the intent, then bindType looks up the
 * type's config in CreateTypeManager and sets up up to three inputs with their hints, input types
 * and any stored text. The create button calls submit, which reads all three inputs and lets
 * buildBean check them and fill the bean before passing it with the db mode to
 * Navigator.openEncode. A layout listener on the root scrolls the focused input into view when the
 * create button is not fully visible.
 */
package com.obmeren.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daltedex.business.base.BBaseActivity;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.Analytics;
import com.obmeren.bean.UserInputQRCodeBean;
import com.obmeren.constants.TypeEnum;
import com.obmeren.create.CreateTypeManager;
import com.obmeren.ui.ToolbarController;
import com.obmeren.util.DebugAssert;
import com.obmeren.util.Logger;
import com.obmeren.util.Navigator;
import com.obmeren.util.ToastUtils;
import com.obmeren.util.TouchHighlightUtil;
import com.evrelia.common.utils.StringUtils;

import java.util.ArrayList;

public class EditActivity extends BBaseActivity {
    private final String logTag = EditActivity.class.getSimpleName();

    private ImageView icon;
    private TextView typeLabel;
    private TextView createButton;
    private EditText primaryInput;
    private EditText secondInput;
    private EditText thirdInput;
    private ScrollView scrollView;

    /**
     * Holds the three inputs in order, so getFocusedInput can find the one with focus.
     */
    private ArrayList<EditText> inputs = new ArrayList<>();

    private TypeEnum type;
    private CreateTypeManager.TypeConfig typeConfig;
    /**
     * Stored content from the intent, or null. buildBean writes the inputs into it and creates one
     * when null in mode 1, so later submits reuse the same object.
     */
    UserInputQRCodeBean bean;

    /**
     * Defaults to 1 when the extra is missing; 1 is the only mode in which buildBean may create a
     * new bean.
     */
    private int dbMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        Intent data = getIntent();

        // With no intent there is no type or content to edit, so the screen closes after the debug
        // assert.
        if (data == null) {
            DebugAssert.fail();
            finish();
            return;
        }

        String typeString = data.getStringExtra("qr_code_type");
        bean = data.getParcelableExtra("input_bean");
        dbMode = data.getIntExtra("db_mode", 1);

        // TEXT is passed as the fallback for a missing or unknown type name.
        this.type = TypeEnum.valueOfBySafe(typeString, TypeEnum.TEXT);

        // Views must be found before bindType writes hints and text into them.
        initViews();
        bindType(type, bean);
    }

    /**
     * Gives an empty string when no type is set, so analytics calls always get a value.
     */
    private String getTypeName() {
        return type == null ? "" : type.toString();
    }

    private void initViews() {
        ToolbarController controller = new ToolbarController(this);
        // The toolbar shows no title, only a back button.
        controller.setTitle("").showBackButton();

        icon = (ImageView) findViewById(R.id.iv_icon_create);
        typeLabel = (TextView) findViewById(R.id.tv_type_create);
        createButton = (TextView) findViewById(R.id.btn_create);

        primaryInput = (EditText) findViewById(R.id.et_common_create);

        inputs.add(primaryInput);

        secondInput = (EditText) findViewById(R.id.et_second_create);
        inputs.add(secondInput);

        thirdInput = (EditText) findViewById(R.id.et_third_create);
        inputs.add(thirdInput);

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        scrollView = (ScrollView) findViewById(R.id.sv_edit);

        LinearLayout root = (LinearLayout) findViewById(R.id.ll_root_edit);
        // Runs after every layout change of the root; when TouchHighlightUtil reports the create
        // button is not visible within the scroll view, the focused input is scrolled into view.
        root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                boolean isAllShow = TouchHighlightUtil.isViewVisible(createButton, scrollView);
                if (!isAllShow) {
                    scrollToFocused();
                }

                Logger.logMessage(logTag, "isAllShow " + isAllShow + ", " + createButton);
            }
        });
    }

    /**
     * Returns the first of the three inputs that has focus, or null when none does.
     */
    private EditText getFocusedInput() {
        for (EditText editText : inputs) {
            if (editText.hasFocus()) {
                return editText;
            }
        }

        return null;
    }

    private void scrollToFocused() {

        // The 10 ms delay defers the focus lookup and the scroll until after the current layout
        // pass; the scroll puts the input's top edge, in its parent's coordinates, at the top.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditText focusedEditText = getFocusedInput();

                if (focusedEditText != null) {
                    scrollView.smoothScrollTo(0, focusedEditText.getTop());
                }
            }
        }, 10L);
    }

    /**
     * Only inputs whose config has a hint are shown and set up; the others keep their layout
     * state. A null config stops here after the debug assert, leaving the views as laid out.
     */
    private void bindType(TypeEnum key, UserInputQRCodeBean bean) {
        typeConfig = CreateTypeManager.getInstance()
            .getInfo(key);

        if (typeConfig == null) {
            DebugAssert.fail();
            return;
        }

        icon.setImageResource(typeConfig.getIconRes());
        typeLabel.setText(typeConfig.getTitleRes());

        if (typeConfig.hasHint1()) {
            primaryInput.setVisibility(View.VISIBLE);
            primaryInput.setHint(typeConfig
                .getHintRes1());
            primaryInput.setInputType(typeConfig
                .getInputType1());

            if (bean != null) {
                String content = bean.getContent1();
                primaryInput.setText(content);
                // The cursor goes to the end of the restored text.
                primaryInput.setSelection(StringUtils.length(content));
            } else {
                primaryInput.setText("");
            }
        }

        if (typeConfig.hasHint2()) {
            secondInput.setVisibility(View.VISIBLE);
            secondInput.setHint(typeConfig
                .getHintRes2());
            secondInput.setInputType(typeConfig
                .getInputType2());

            if (bean != null) {
                String content = bean.getContent2();
                secondInput.setText(content);
                secondInput.setSelection(StringUtils.length(content));
            } else {
                secondInput.setText("");
            }
        }

        if (typeConfig.hasHint3()) {
            thirdInput.setVisibility(View.VISIBLE);
            thirdInput.setHint(typeConfig
                .getHintRes3());
            thirdInput.setInputType(typeConfig
                .getInputType3());

            if (bean != null) {
                String content = bean.getContent3();
                thirdInput.setText(content);
                thirdInput.setSelection(StringUtils.length(content));
            } else {
                thirdInput.setText("");
            }
        }

    }

    private void submit() {
        String content1 = primaryInput.getText().toString();
        String content2 = secondInput.getText().toString();
        // All three inputs are read even when hidden; buildBean ignores any that the config does
        // not use.
        String content3 = thirdInput.getText().toString();

        UserInputQRCodeBean resultBean = buildBean(content1, content2, content3);

        // A null bean means a required field is empty or the mode is invalid, so the user gets a
        // toast and the screen stays open.
        if (resultBean == null) {
            ToastUtils.showShortToast(this, getString(R.string.toast_edit_empty));
            return;
        }

        Navigator.openEncode(this, resultBean, dbMode);

        Analytics.recordEvent("/APP/CREATE_TYPE_CREATE", getTypeName());
    }

    /**
     * @return null when not enough data input
     */
    private UserInputQRCodeBean buildBean(String content1, String content2, String content3) {
        // The first input is always required, and the second and third only when the config has
        // their hints. Example: a two-hint type with "a" and "" returns null, but "a" has already
        // been written into the bean.
        if (type == null || typeConfig == null) {
            DebugAssert.fail();
            return null;
        }

        if (TextUtils.isEmpty(content1)) {
            return null;
        }

        UserInputQRCodeBean uiBean = bean;

        if (uiBean == null) {
            if (dbMode != 1) {
                // no db data, and create mode is not NEW, something must be error
                return null;
            }

            uiBean = new UserInputQRCodeBean(type);
            // Keeping the new bean in the field makes a second submit update it instead of making
            // another.
            bean = uiBean;
        }

        uiBean.setContent1(content1);

        if (typeConfig.hasHint2()) {
            if (TextUtils.isEmpty(content2)) {
                return null;
            }

            uiBean.setContent2(content2);
        }

        if (typeConfig.hasHint3()) {
            if (TextUtils.isEmpty(content3)) {
                return null;
            }
            uiBean.setContent3(content3);
        }

        return uiBean;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The show event is recorded each time the screen comes to the foreground, not only when
        // it is created.
        Analytics.recordEvent("/APP/CREATE_TYPE_SHOW", getTypeName());
    }
}
