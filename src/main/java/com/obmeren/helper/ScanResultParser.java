/*
 * Turns stored scan data back into ZXing result objects and picks the title and icon shown on a
 * scan's result card. parse rebuilds a ParsedResult from a JSON string with Gson according to its
 * type. createResultCard maps the type name held in a ScanResult to string and mipmap resources.
 * Both methods fall back to plain text for types they do not list.
 */
package com.obmeren.helper;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.TextParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.bean.ScanResult;
import com.obmeren.bean.ScanResultBean;

public class ScanResultParser {
    /**
     * The JSON in format is deserialized into the concrete ParsedResult class for the type. TEXT
     * and any unlisted type ignore format and wrap the raw text instead. Gson throws
     * JsonSyntaxException for malformed JSON, and fromJson returns null for a null format, so the
     * result can be null.
     */
    public static ParsedResult parse(ParsedResultType type, String format, String text) throws JsonSyntaxException {
        Gson gson = new Gson();
        ParsedResult parseResult;
        switch (type) {
            case ADDRESSBOOK:
                parseResult = gson.fromJson(format, AddressBookParsedResult.class);
                break;
            case EMAIL_ADDRESS:
                parseResult = gson.fromJson(format, EmailAddressParsedResult.class);
                break;
            case TEL:
                parseResult = gson.fromJson(format, TelParsedResult.class);
                break;
            case URI:
                parseResult = gson.fromJson(format, URIParsedResult.class);
                break;
            case ISBN:
                parseResult = gson.fromJson(format, ISBNParsedResult.class);
                break;
            case PRODUCT:
                parseResult = gson.fromJson(format, ProductParsedResult.class);
                break;
            case WIFI:
                parseResult = gson.fromJson(format, WifiParsedResult.class);
                break;
            case GEO:
                parseResult = gson.fromJson(format, GeoParsedResult.class);
                break;
            case SMS:
                parseResult = gson.fromJson(format, SMSParsedResult.class);
                break;
            case CALENDAR:
                parseResult = gson.fromJson(format, CalendarParsedResult.class);
                break;
            case TEXT:
            default:
                // The second TextParsedResult argument, the language, is left null.
                parseResult = new TextParsedResult(text, null);
                break;
        }
        return parseResult;
    }

    public static ResultCard createResultCard(Context context, ScanResult scanResult) {
        ResultCard card;
        // valueOf needs the exact enum constant name; an unknown name throws
        // IllegalArgumentException and a null one throws NullPointerException.
        ParsedResultType type = ParsedResultType.valueOf(scanResult.getType());
        switch (type) {
            // The address book, email, phone, link, ISBN and text cases go through buildCard,
            // which may fall back to the text title. The remaining types build their card directly
            // from fixed resources.
            case ADDRESSBOOK:
                card = buildCard(context, R.string.bar_title_contact, R.mipmap.ic_contact_result_card, scanResult);
                break;
            case EMAIL_ADDRESS:
                card = buildCard(context, R.string.bar_title_email, R.mipmap.ic_email_result_card, scanResult);
                break;
            case TEL:
                card = buildCard(context, R.string.bar_title_phone, R.mipmap.ic_phone_result_card, scanResult);
                break;
            case URI:
                card = buildCard(context, R.string.bar_title_link, R.mipmap.ic_link_result_card, scanResult);
                break;
            case ISBN:
                card = buildCard(context, R.string.bar_title_isbn, R.mipmap.ic_isbn_result_card, scanResult);
                break;
            case PRODUCT:
                // PRODUCT reuses the ISBN title and icon.
                card = new ResultCard(context.getResources().getString(R.string.bar_title_isbn), R.mipmap.ic_isbn_result_card);
                break;
            case WIFI:
                card = new ResultCard(context.getResources().getString(R.string.bar_title_wifi), R.mipmap.ic_wifi_result_card);
                break;
            case GEO:
                card = new ResultCard(context.getResources().getString(R.string.bar_title_geo), R.mipmap.ic_geo_result_card);
                break;
            case SMS:
                card = new ResultCard(context.getResources().getString(R.string.bar_title_sms), R.mipmap.ic_sms_result_card);
                break;
            case CALENDAR:
                card = new ResultCard(context.getResources().getString(R.string.bar_title_calendar), R.mipmap.ic_calendar_result_card);
                break;
            case TEXT:
            default:
                card = buildCard(context, R.string.bar_title_text, R.mipmap.ic_text_result_card, scanResult);
                break;
        }
        return card;
    }

    /**
     * Starts from the text title and icon and swaps in the requested ones only when scanResult is
     * a ScanResultBean. For example, a TEL scan held in a ScanResultBean gets bar_title_phone and
     * ic_phone_result_card, and any other ScanResult keeps the text card.
     */
    private static ResultCard buildCard(Context context, int barStringRes, int iconRes, ScanResult scanResult) {
        ResultCard card;
        Resources resources = context.getResources();
        card = new ResultCard(resources.getString(R.string.bar_title_text), R.mipmap.ic_text_result_card);
        if (scanResult instanceof ScanResultBean)
            card = new ResultCard(resources.getString(barStringRes), iconRes);
        return card;
    }

    /**
     * Holds a card's title string and icon resource id in public, mutable fields.
     */
    public static class ResultCard {
        public ResultCard(String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }

        public String title;
        public int iconRes;
    }
}
