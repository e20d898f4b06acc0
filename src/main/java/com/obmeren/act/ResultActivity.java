/*
 * Shows one scanned barcode result. showResult reads the result type, its JSON form and the raw
 * text from the launching intent's extras, logs a show event, then fills a shared header card
 * (icon, type title, content, and an optional divider with sub-content) and has a
 * ResultActionCards helper add buttons that fit that type. Structured types (Wi-Fi, geo, SMS,
 * contact, calendar) are first rebuilt into zxing ParsedResult objects by ScanResultParser, while
 * simple types use the raw string directly. Views and the toolbar must be bound before showResult
 * writes into them. A native ad is loaded into its own view after the result is shown, and the
 * action helper is cleared in onDestroy.
 */
package com.obmeren.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.business.base.BBaseActivity;
import com.daltedex.business.bbase;
import com.daltedex.business.func.hades.BBaseTemplate;
import com.daltedex.business.func.hades.HadesManager;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.mobutils.android.mediation.compat.MaterialViewCompat;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.Analytics;
import com.obmeren.ads.AdHelper;
import com.obmeren.helper.ExitAdHelper;
import com.obmeren.helper.ScanResultParser;
import com.obmeren.ui.ToolbarController;
import com.obmeren.util.DateFormatter;
import com.obmeren.util.DelimitedJoiner;
import com.obmeren.util.DpUtil;
import com.obmeren.util.HtmlFormatter;
import com.obmeren.widget.ResultActionCards;

import java.util.HashMap;

/**
 * 识别结果页，显示识别到的条码信息
 */
public class ResultActivity extends BBaseActivity {
    /**
     * Host view that loadAd renders the embedded native ad template into.
     */
    private MaterialViewCompat nativeAdView;

    /**
     * Created in bindViews. Every show helper sets its title to the result type's title, so it
     * must exist before showResult runs.
     */
    private ToolbarController toolbar;

    /**
     * Builds the action buttons inside actionContainer. It is created in showResult and cleared in
     * onDestroy.
     */
    private ResultActionCards resultCard;
    private LinearLayout actionContainer;
    private ImageView iconView;
    private TextView typeView;
    private TextView contentView;
    /**
     * The divider and sub-content lines are switched to visible only by the SMS and calendar
     * helpers, which show a second block of text.
     */
    private TextView dividerView;
    private TextView subcontentView;

    private final String tag = "xm-ResultAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before bindViews, because findViewById looks up ids in it.
        setContentView(R.layout.activity_result);

        bindViews();
        // Order matters: bindViews creates the views and toolbar that showResult and the show
        // helpers write into.
        showResult();

        loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resultCard.clear();
    }

    @Override
    public void onBackPressed() {
        // When ExitAdHelper reports it can show its rate prompt, the back press is consumed and
        // the activity stays open; otherwise normal back handling runs.
        if (new ExitAdHelper().canShowRate(this)) {
            // 返回事件已被接管，不再处理
            return;
        }
        super.onBackPressed();
    }

    /**
     * Returns without changing the card or adding actions when there is no intent.
     */
    public void showResult() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        // The type extra holds a ParsedResultType constant name, for example "URI" maps to
        // ParsedResultType.URI; valueOf throws IllegalArgumentException for any other string.
        ParsedResultType type = ParsedResultType.valueOf(bundle.getString("/RESULT_TYPE"));
        // The JSON form is only passed to ScanResultParser for the structured types; the simple
        // cases use rawString alone.
        String json = bundle.getString("/RESULT_JSON");
        String rawString = bundle.getString("/RESULT_RAW");

        // Scan source, used only as the analytics "from" value; getInt yields 0 when the extra is
        // absent.
        int resultSrc = bundle.getInt("scan_result_src");

        resultCard = new ResultActionCards(this, getLayoutInflater(), actionContainer);

        resultCard.setBarcodeContent(type.toString());

        //record analytics
        HashMap<String, String> params = new HashMap<String, String>();
        // Concatenating with an empty string turns the int into its decimal text, for example 2
        // becomes "2".
        params.put("from", "" + resultSrc);
        params.put("content", rawString);
        params.put("type", type.toString());
        Analytics.recordEventWithParams("/APP/SCAN_RESULT_SHOW", params);

        // Each case sets the header through a show helper and then chains action buttons in
        // display order. The default case covers every type without its own case, such as plain
        // text, and its place among the cases does not affect matching.
        switch (type) {
            case URI:
                showCard(R.mipmap.ic_link_result_card, R.string.bar_title_link, rawString);
                resultCard.addCopyAction(rawString)
                        .addOpenAction(rawString)
                        .addShareAction(rawString);
                break;

            case TEL: {
                showCard(R.mipmap.ic_phone_result_card, R.string.bar_title_phone, rawString);
                // The addContactAction slots are name, phone, email and address, matching the
                // ADDRESSBOOK call below, so only the phone slot is filled here.
                resultCard.addCallAction(rawString)
                        .addContactAction(null, rawString, null, null)
                        .addShareAction(rawString);
                break;
            }

            case EMAIL_ADDRESS:
                showCard(R.mipmap.ic_email_result_card, R.string.bar_title_email, rawString);
                resultCard.addEmailAction(rawString)
                        .addContactAction(null, null, rawString, null)
                        .addShareAction(rawString);
                break;

            case ISBN:
                showCard(R.mipmap.ic_isbn_result_card, R.string.bar_title_isbn, rawString);
                resultCard.addCopyAction(rawString)
                        .addShareAction(rawString)
                        .addSearchAction(rawString, type);
                break;

            case PRODUCT:
                // Product codes reuse the ISBN icon and title and the same three actions, with the
                // type passed on to the search action.
                showCard(R.mipmap.ic_isbn_result_card, R.string.bar_title_isbn, rawString);
                resultCard.addCopyAction(rawString)
                        .addShareAction(rawString)
                        .addSearchAction(rawString, type);
                break;

            default:
                showCard(R.mipmap.ic_text_result_card, R.string.bar_title_text, rawString);
                resultCard.addCopyAction(rawString)
                        .addShareAction(rawString)
                        .addSearchAction(rawString, type);
                break;

            case WIFI:
                // The cast expects parse to return a WifiParsedResult for the WIFI type. The card
                // shows the localized Wi-Fi name label, a space, then the SSID.
                WifiParsedResult wifi = (WifiParsedResult) ScanResultParser.parse(type, json, rawString);
                showCard(R.mipmap.ic_wifi_result_card, R.string.bar_title_wifi,
                        getResources().getString(R.string.wifi_name) + " " + wifi.getSsid());
                resultCard.addWifiAction(wifi);
                break;

            case GEO:
                GeoParsedResult geoResult = (GeoParsedResult) ScanResultParser.parse(type, json, rawString);
                double longitude = geoResult.getLongitude();
                double latitude = geoResult.getLatitude();
                // showGeo takes longitude first, while the map and direction actions below take
                // latitude first, so argument order differs between these calls.
                showGeo(R.mipmap.ic_geo_result_card, R.string.bar_title_geo, longitude, latitude);
                resultCard.addMapAction(latitude, longitude)
                        .addDirectionAction(latitude, longitude)
                        .addShareAction(rawString);
                break;

            case SMS:
                SMSParsedResult smsResult = (SMSParsedResult) ScanResultParser.parse(type, json, rawString);
                String msgBody = smsResult.getBody();
                // Recipients are joined into one comma-delimited string, which both the card and
                // the SMS and MMS actions use.
                String numberStr = DelimitedJoiner.joinWithDelimiter(smsResult.getNumbers(), ',');
                showSmsCard(R.mipmap.ic_sms_result_card, R.string.bar_title_sms, msgBody, numberStr);
                resultCard.addSmsAction(msgBody, numberStr)
                        .addMmsAction(msgBody, numberStr)
                        .addShareAction(rawString);
                break;

            case ADDRESSBOOK:
                AddressBookParsedResult addrBookResult = (AddressBookParsedResult) ScanResultParser.parse(type, json, rawString);

                String[] addrName = addrBookResult.getNames();
                String[] addrPhone = addrBookResult.getPhoneNumbers();
                String[] addrEmail = addrBookResult.getEmails();
                String[] addr = addrBookResult.getAddresses();

                // The joined phone and email strings feed the call, email and contact actions
                // alike, so all three see the same comma-joined values.
                String phoneStr = DelimitedJoiner.joinWithDelimiter(addrPhone, ',');
                String emailStr = DelimitedJoiner.joinWithDelimiter(addrEmail, ',');
                showContact(R.mipmap.ic_contact_result_card, R.string.bar_title_contact, addrBookResult);
                resultCard.addCallAction(phoneStr)
                        .addEmailAction(emailStr)
                        .addContactAction(DelimitedJoiner.joinWithDelimiter(addrName, ','),
                                phoneStr,
                                emailStr,
                                DelimitedJoiner.joinWithDelimiter(addr, ','))
                        .addShareAction(addrBookResult.getDisplayResult());
                break;

            case CALENDAR:
                CalendarParsedResult calendarResult = (CalendarParsedResult) ScanResultParser.parse(type, json, rawString);
                showCalendar(R.mipmap.ic_calendar_result_card, R.string.bar_title_calendar, calendarResult);
                // The whole parsed calendar object goes to the event action, while sharing uses
                // the raw text.
                resultCard.addEventAction(calendarResult)
                        .addShareAction(rawString);
                break;
        }
    }

    private void bindViews() {
        // Casts assume the layout declares these ids with these view types.
        actionContainer = (LinearLayout) findViewById(R.id.action_container);

        iconView = (ImageView) findViewById(R.id.icon_result_card);
        typeView = (TextView) findViewById(R.id.type_result_card);
        contentView = (TextView) findViewById(R.id.content_result_card);
        dividerView = (TextView) findViewById(R.id.divider_result_card);
        subcontentView = (TextView) findViewById(R.id.subcontent_result_card);

        nativeAdView = (MaterialViewCompat) findViewById(R.id.material_native);

        // The toolbar title starts from the activity title and is replaced by the result type's
        // title once showResult runs.
        toolbar = new ToolbarController(this).setTitleFromActivity().showBackButton();
    }

    /**
     * 加载广告
     */
    private void loadAd() {
        final int davinciId = AdHelper.DavinciIds.getDavinciId1();
        // Only a positive id leads to recording and loading; zero or a negative id skips the ad
        // entirely.
        if (davinciId > 0) {
            // The page view is recorded before the load check, whatever its outcome.
            bbase.usage().recordADFeaturePv(davinciId);
            bbase.hades().checkCanLoad(new HadesManager.OnCheckCanLoadCallBack() {
                @Override
                public void OnSuccess() {
                    // The ad is drawn into nativeAdView with the large-icon template only after
                    // the load check succeeds; the error and token-failure callbacks leave the ad
                    // view untouched.
                    bbase.hades().showEmbeddedUseTemplate(davinciId, nativeAdView, BBaseTemplate.full_v7_with_large_icon);
                }

                @Override
                public void OnError() {
                }

                @Override
                public void OnTokenFail() {
                }
            });
        }
    }

    /**
     * Plain-text card, used by every case except geo, SMS, contact and calendar; the same title
     * goes to both the card and the toolbar.
     */
    private void showCard(int resId, int titleId, String content) {
        iconView.setImageResource(resId);
        typeView.setText(getResources().getString(titleId));
        contentView.setText(content);

        toolbar.setTitle(titleId);
    }

    private void showContact(int resId, int titleId, AddressBookParsedResult addrBookResult) {
        // Each array is joined with commas, then each labelled part is wrapped by HtmlFormatter
        // and separated by <br/>, so Html.fromHtml renders four lines labelled N, T, E and A.
        String name = DelimitedJoiner.joinWithDelimiter(addrBookResult.getNames(), ',');
        String phone = DelimitedJoiner.joinWithDelimiter(addrBookResult.getPhoneNumbers(), ',');
        String email = DelimitedJoiner.joinWithDelimiter(addrBookResult.getEmails(), ',');
        String addr = DelimitedJoiner.joinWithDelimiter(addrBookResult.getAddresses(), ',');

        String str = HtmlFormatter.wrapWithHighlight("N: ", name) + "<br/>"
                + HtmlFormatter.wrapWithHighlight("T: ", phone) + "<br/>"
                + HtmlFormatter.wrapWithHighlight("E: ", email) + "<br/>"
                + HtmlFormatter.wrapWithHighlight("A: ", addr);

        iconView.setImageResource(resId);
        typeView.setText(getResources().getString(titleId));
        toolbar.setTitle(titleId);
        // Content is set as spannable text so the formatting that Html.fromHtml produces is kept.
        contentView.setText(Html.fromHtml(str), TextView.BufferType.SPANNABLE);
        // 16dp top and 24dp bottom padding plus 1.5x line spacing space out the four contact
        // lines.
        contentView.setPadding(0, DpUtil.dpToPx(16.0f), 0, DpUtil.dpToPx(24.0f));
        contentView.setLineSpacing(0, 1.5f);
    }

    private void showCalendar(int resId, int titleId, CalendarParsedResult calendar) {
        // Unlike showCard, these two views are made visible so the description and time range
        // appear under the summary.
        dividerView.setVisibility(View.VISIBLE);
        subcontentView.setVisibility(View.VISIBLE);

        iconView.setImageResource(resId);
        typeView.setText(getResources().getString(titleId));
        toolbar.setTitle(titleId);
        contentView.setText(calendar.getSummary());

        // Description, a blank line, then the start and end times formatted by DateFormatter and
        // joined with "--".
        String subcontent =
                calendar.getDescription() + "\n\n" +
                        DateFormatter.formatShortDateTime(calendar.getStartTimestamp())
                        + "--"
                        + DateFormatter.formatShortDateTime(calendar.getEndTimestamp());
        subcontentView.setText(subcontent);
    }

    private void showSmsCard(int resId, int titleId, String msg, String number) {
        dividerView.setVisibility(View.VISIBLE);
        subcontentView.setVisibility(View.VISIBLE);

        iconView.setImageResource(resId);
        typeView.setText(getResources().getString(titleId));
        toolbar.setTitle(titleId);

        // Recipients go in the main content after a "TO:" prefix, and the message body goes in the
        // sub-content line.
        contentView.setText("TO:" + number);
        subcontentView.setText(msg);
    }

    /**
     * Parameters are longitude then latitude. Two HTML lines labelled Lng and Lat are built with
     * Double.toString, for example 12.5 becomes "12.5".
     */
    private void showGeo(int resId, int titleId, double longitude, double latitude) {

        String str = HtmlFormatter.wrapWithHighlight("Lng: ", Double.toString(longitude)) + "<br/>"
                + HtmlFormatter.wrapWithHighlight("Lat: ", Double.toString(latitude));

        iconView.setImageResource(resId);
        typeView.setText(getResources().getString(titleId));
        toolbar.setTitle(titleId);
        contentView.setText(Html.fromHtml(str), TextView.BufferType.SPANNABLE);
        contentView.setLineSpacing(0, 1.5f);
    }
}
