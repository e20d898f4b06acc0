package com.obmeren.create.content;

import android.text.TextUtils;

import com.obmeren.constants.TypeEnum;
import com.obmeren.util.HtmlFormatter;

/**
 * What the user typed for one create type: the text put into the code, in the standard form a
 * scanner reads back as the same type, and the HTML shown for it.
 */
public class QRContent {
    private final TypeEnum type;
    private final String content1;
    private final String content2;
    private final String content3;

    public QRContent(TypeEnum type, String content1, String content2, String content3) {
        this.type = type;
        this.content1 = content1;
        this.content2 = content2;
        this.content3 = content3;
    }

    public String encode() {
        // type must not be null, since a switch on a null enum throws NullPointerException.
        switch (type) {
            case TEL:
                return "tel:" + content1;
            case EMAIL_ADDRESS:
                return "mailto:" + content1;
            case ADDRESSBOOK:
                // MECARD form, each field escaped: a name "A;B" is written as N:A\;B, and ";;"
                // closes the record.
                return "MECARD:N:" + escapeMecard(content1) + ";TEL:" + escapeMecard(content2)
                        + ";EMAIL:" + escapeMecard(content3) + ";;";
            case URI:
            case TEXT:
            default:
                // Links and plain text are put in as typed.
                return content1;
        }
    }

    /**
     * A contact is shown field by field, labelled as the result screen labels them: on separate
     * lines when multiLine, else on one.
     */
    public String toDisplayString(boolean multiLine) {
        if (type == TypeEnum.ADDRESSBOOK) {
            String separator = multiLine ? "<br/>" : " ";
            return HtmlFormatter.wrapWithHighlight("N: ", html(content1)) + separator
                    + HtmlFormatter.wrapWithHighlight("T: ", html(content2)) + separator
                    + HtmlFormatter.wrapWithHighlight("E: ", html(content3));
        }
        return html(content1);
    }

    /** Line spacing for content shown on several lines; 0 for none. */
    public float getScale() {
        return type == TypeEnum.ADDRESSBOOK ? 1.3f : 0f;
    }

    /**
     * Encoding stops a typed < or & from being read as markup; null shows as nothing.
     */
    private static String html(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    private static String escapeMecard(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // The backslash is escaped too, so one the user typed is not read as an escape.
            if (c == '\\' || c == ';' || c == ',' || c == ':') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
