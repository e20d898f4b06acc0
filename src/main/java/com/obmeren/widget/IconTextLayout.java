/*
 * Builds a centred icon-and-title control. The constructor inflates a shared content layout and
 * fills its icon, title, text colour and size from XML attributes. It then registers normal and
 * selected colours and icons for touch highlighting and adds the content centred in this frame.
 * Field initialisers load the default colours before the constructor body runs, so attributes only
 * overwrite them.
 */
package com.obmeren.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.util.TouchHighlightUtil;

public class IconTextLayout extends FrameLayout {
    private View contentView;
    private TextView titleView;
    private ImageView iconView;
    private int iconResId;
    private int iconSelectedResId;
    private int normalColor = getResources().getColor(R.color.normal_white);
    private int selectedColor = getResources().getColor(R.color.tab_text_selected);

    public IconTextLayout(Context context){
        this(context, null);
    }

    public IconTextLayout(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public IconTextLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        // Must run before applyAttributes, which writes directly into titleView and iconView.
        inflateViews(context);
        applyAttributes(context, attrs, defStyleAttr);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Runs after applyAttributes so it receives the parsed colours and icon ids. selectedColor
        // is never set from attributes, and an icon id stays 0 when its attribute is absent.
        TouchHighlightUtil.setTouchColors(new int[]{normalColor, selectedColor},
                new int[]{iconResId, iconSelectedResId}, this);
        addView(contentView, params);
    }

    private void inflateViews(Context context) {
        // Inflated with attachToRoot false so it can be added later with the centred layout
        // params.
        contentView = LayoutInflater.from(context)
                .inflate(R.layout.icon_text_common, this, false);
        titleView = (TextView) contentView.findViewById(R.id.title_result_action);
        iconView = (ImageView) contentView.findViewById(R.id.icon_result_action);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.IconTextLayout, defStyleAttr, 0);
        // getIndexCount covers only the attributes actually present, so any unset attribute leaves
        // its field and view at their initial values.
        for (int i = 0, n = a.getIndexCount(); i < n; i++) {
            int attr = a.getIndex(i);
            // The selected colour and any others fall through to default and are ignored.
            switch (attr) {
                case R.styleable.IconTextLayout_itl_icon:
                    iconResId = a.getResourceId(attr, R.mipmap.ic_link_create);
                    iconView.setImageResource(iconResId);
                    break;
                case R.styleable.IconTextLayout_itl_selected_icon:
                    iconSelectedResId = a.getResourceId(attr, R.mipmap.ic_link_create);
                    break;
                case R.styleable.IconTextLayout_itl_title:
                    titleView.setText(a.getString(attr));
                    break;
                case R.styleable.IconTextLayout_itl_normal_color:
                    normalColor = a.getColor(attr, getResources().getColor(R.color.normal_white));
                    titleView.setTextColor(normalColor);
                    break;
                case R.styleable.IconTextLayout_itl_text_size:
                    // The size is applied in raw pixels, and 50 px is the fallback passed to the
                    // getter.
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(attr, 50));
                    break;
                default:
                    /** This is an attribute we don't need for configuration.
                     * Just ignore it **/
                    break;
            }
        }
        // Returns the TypedArray for reuse, so it must not be read after this line.
        a.recycle();
    }
}
