/*
 * Small working replacement for the shared resources library's styleables: the app's own
 * IconTextLayout attributes.
 */
package com.shared.resources.attrs.custom.widget;

import com.qrcode.barcode.reader.scanner.free.R;

public class Styleables {
    public static final int[] IconTextLayout = R.styleable.IconTextLayout;
}
