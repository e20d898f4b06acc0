/*
 * Builds a list of tappable action cards for one decoded barcode result inside the given
 * container. Each add method calls addCard to inflate a card with an icon and label, and returns
 * this so calls can be chained; cards appear in call order. The click listener keeps the method's
 * arguments and, when tapped, launches the matching action through the activity and then logs it
 * with logOperation. Call setBarcodeContent before the cards are tapped so the logged event
 * carries the scanned content. The listeners read activity and resources at click time, so after
 * clear a tap would hit null fields.
 */
package com.obmeren.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.WifiParsedResult;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.Analytics;
import com.obmeren.qrcode.decode.geo.MapLinks;
import com.obmeren.qrcode.decode.wifi.WifiConnectTask;
import com.obmeren.util.Navigator;
import com.obmeren.util.ToastUtils;
import com.evrelia.common.utils.FeedbackUtils;

public class ResultActionCards {
    private Activity activity;
    private ViewGroup container;
    private LayoutInflater layoutInflater;
    private Resources resources;
    /**
     * Sent with every logged operation; stays null until setBarcodeContent is called.
     */
    private String barcodeContent;

    public ResultActionCards(Activity activity, LayoutInflater layoutInflater, ViewGroup container) {
        this.activity = activity;
        this.layoutInflater = layoutInflater;
        this.container = container;
        this.resources = activity.getResources();
    }

    /**
     * The email address is captured when the card is added, so later changes by the caller do not
     * affect the click.
     */
    public ResultActionCards addEmailAction(final String email) {
        addCard(R.mipmap.btn_email_rcard, R.string.action_send_email,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FeedbackUtils.showEmailChooser(activity, email, false);
                        logOperation("Send Mail");
                    }
                });
        return this;
    }

    /**
     * All four contact fields are passed as they are, so any of them may be null or empty if the
     * scan lacked it.
     */
    public ResultActionCards addContactAction(final String name, final String phone, final String email, final String address) {
        addCard(R.mipmap.btn_contact_rcard, R.string.action_add_contact,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.addContact(activity, name, phone, email, address);
                        logOperation("Add Contact");
                    }
                });
        return this;
    }

    /**
     * The shared text is the content followed by a fixed promotional suffix with a store link, so
     * the recipient gets more than the raw scan.
     */
    public ResultActionCards addShareAction(final String content) {
        addCard(R.mipmap.btn_share_rcard, R.string.action_share,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.shareText(activity,
                                activity.getResources().getString(R.string.share),
                                content + "【Smart Scan:https://play.google.com/store/apps/details?id=com.qrcode.barcode.reader.scanner.free&referrer=utm_source%3dpush%26utm_medium%3dhyperlink%26utm_campaign%3dshare"
                        );
                        logOperation("Share");
                    }
                });
        return this;
    }


    /**
     * The clip label is fixed; only the text changes. The toast message comes from the resources
     * field, so this tap also needs clear not to have run.
     */
    public ResultActionCards addCopyAction(final String text) {
        addCard(R.mipmap.btn_copy_rcard, R.string.action_copy,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText("Simple Text", text));
                        ToastUtils.showShortToast(activity, resources.getString(R.string.copy_tip));
                        logOperation("Copy");
                    }
                });
        return this;
    }

    /**
     * The link opens in the app's web page with the link title, not in an outside browser chooser.
     */
    public ResultActionCards addOpenAction(final String url) {
        addCard(R.mipmap.btn_open_rcard, R.string.action_open,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.openWeb(activity, url, activity.getResources().getString(R.string.bar_title_link));
                        logOperation("Open");
                    }
                });
        return this;
    }

    /**
     * Only TEXT, ISBN and PRODUCT results open a page; any other type does nothing on tap but
     * still logs "Search".
     */
    public ResultActionCards addSearchAction(final String text, final ParsedResultType type) {
        addCard(R.mipmap.btn_search_rcard, R.string.action_search,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Resources resources = activity.getResources();
                        if (type.equals(ParsedResultType.TEXT)) {
                            // Uri.encode escapes the query, so a text of "a b" is sent as "a%20b".
                            Navigator.openWeb(activity, "https://www.google.com/search?q=" + Uri.encode(text),
                                    resources.getString(R.string.bar_title_text));
                        } else if (type.equals(ParsedResultType.ISBN) || type.equals(ParsedResultType.PRODUCT)) {
                            Navigator.openWeb(activity, "http://www.google.com/m/products?q=" + Uri.encode(text),
                                    resources.getString(R.string.bar_title_isbn));
                        }
                        logOperation("Search");
                    }
                });
        return this;
    }

    /**
     * The number is handed over for dialing, not called directly.
     */
    public ResultActionCards addCallAction(final String phone) {
        addCard(R.mipmap.btn_call_rcard, R.string.action_call,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.dialPhone(activity, phone);
                        logOperation("Call");

                    }
                });
        return this;
    }

    /**
     * The body comes before the recipient here, the reverse of the usual address-then-message
     * order, so callers must pass them in this order.
     */
    public ResultActionCards addSmsAction(final String body, final String recipient) {
        addCard(R.mipmap.btn_sms_rcard, R.string.action_send_sms, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Navigator.sendSms(activity, body, recipient);
                logOperation("sms");
            }
        });
        return this;
    }

    /**
     * Takes the same body-then-recipient order as addSmsAction.
     */
    public ResultActionCards addMmsAction(final String body, final String recipient) {
        addCard(R.mipmap.btn_mms_rcard, R.string.action_send_mms, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Navigator.sendMms(activity, body, recipient);
                logOperation("mms");
            }
        });
        return this;
    }


    /**
     * The whole parsed event is passed on, so the event fields used are chosen by
     * Navigator.addCalendarEvent.
     */
    public ResultActionCards addEventAction(final CalendarParsedResult event) {
        addCard(R.mipmap.btn_add_event_rcard, R.string.action_add_event,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.addCalendarEvent(activity, event);
                        logOperation("Add Event");
                    }
                });
        return this;
    }

    /**
     * The WifiManager comes from the application context, so the task holds no reference to the
     * activity.
     */
    public ResultActionCards addWifiAction(final WifiParsedResult wifi) {
        addCard(R.mipmap.btn_wifi_connect_rcard, R.string.action_connect_wifi,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        // The thread-pool executor lets this connect task run in parallel with
                        // other AsyncTasks rather than waiting on the default serial queue.
                        new WifiConnectTask(wifiManager).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wifi);
                        logOperation("Connect");
                    }
                });
        return this;
    }

    /**
     * The link is built from the raw coordinates and opened by URL, so whatever app handles that
     * link shows the map.
     */
    public ResultActionCards addMapAction(final double latitude, final double longitude) {
        addCard(R.mipmap.btn_locate_rcard, R.string.action_show_map,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.openUrl(activity, MapLinks.buildMapLink(latitude, longitude));
                        logOperation("Show Map");
                    }
                });
        return this;
    }

    /**
     * Same as addMapAction but with a directions link built from the same coordinates.
     */
    public ResultActionCards addDirectionAction(final double latitude, final double longitude) {
        addCard(R.mipmap.btn_navigate_rcard, R.string.action_get_direction,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.openUrl(activity, MapLinks.buildDirectionLink(latitude, longitude));
                        logOperation("Get Direction");
                    }
                });
        return this;
    }

    /**
     * Inflating with the container as parent but without attaching gives the card the container's
     * layout params; addView then appends it, which fixes the card order.
     */
    private void addCard(int imageResId, int infoResId, View.OnClickListener listener) {
        View cardView = layoutInflater.inflate(R.layout.icon_text_result_card, container, false);
        ((ImageView) cardView.findViewById(R.id.icon_result_action)).setImageResource(imageResId);
        ((TextView) cardView.findViewById(R.id.title_result_action)).setText(resources.getString(infoResId));
        cardView.setOnClickListener(listener);
        container.addView(cardView);
    }

    /**
     * Drops the activity, container and resources references for teardown. The cards already in
     * the container keep their listeners.
     */
    public void clear() {
        container = null;
        activity = null;
        resources = null;
    }

    /**
     * Every action is logged under the same page path, with the operation name and the current
     * barcodeContent, which is null if setBarcodeContent was never called.
     */
    private void logOperation(String operationName) {
        Analytics.recordPageView("/APP/SCAN_OPERATION", operationName, barcodeContent);
    }

    /**
     * Can be called before or after the cards are added, because it is read only when a card is
     * tapped.
     */
    public void setBarcodeContent(String barcodeContent) {
        this.barcodeContent = barcodeContent;
    }
}
