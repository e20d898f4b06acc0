/*
 * Builds Intents that open the app's own screens, start or stop its notification service, and hand
 * work to system apps such as the dialer, contacts, calendar, messaging, maps and the share
 * chooser. Screens get their inputs as intent extras under fixed string keys; "doc_name" is used
 * by three of the launchers. Some launchers for other apps check resolveActivity first, either
 * inline or through startActivityIfResolvable, and the rest start their intent directly. Launchers
 * that take a request code deliver the result back to the calling activity or fragment.
 */
package com.obmeren.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;

import com.google.zxing.client.result.CalendarParsedResult;
import com.qrcode.barcode.reader.scanner.free.R;
import com.obmeren.act.DocBatchPreviewActivity;
import com.obmeren.act.DocListActivity;
import com.obmeren.act.DocPagerActivity;
import com.obmeren.act.EditActivity;
import com.obmeren.act.EditImageActivity;
import com.obmeren.act.EncodeActivity;
import com.obmeren.act.HistoryActivity;
import com.obmeren.act.ImagePreviewActivity;
import com.obmeren.act.MainActivity;
import com.obmeren.act.PDFImageActivity;
import com.obmeren.act.ResultActivity;
import com.obmeren.act.SettingActivity;
import com.obmeren.act.WebActivity;
import com.obmeren.bean.UserInputQRCodeBean;
import com.obmeren.constants.TypeEnum;
import com.obmeren.service.NotificationService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Navigator {

    public static void startMain(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
        
    }

    public static void startMainToDoc(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // The key and the value are the same string, and this extra is all that sets the intent
        // apart from startMain's.
        intent.putExtra("/TO_DOC_FRAGMNET", "TO_DOC_FRAGMNET");
        activity.startActivity(intent);
    }

    public static void openResult(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, ResultActivity.class);
        // putExtras copies the bundle's entries straight into the intent, unlike openImageEdit,
        // which nests its bundle under one key.
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void openSettings(Activity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);
    }

    public static void openEdit(Activity activity, TypeEnum type) {
        // A null bean means a fresh edit. A dbMode of 1 is what every plain edit passes.
        openEditWithBean(activity, type, null, 1);
    }

    public static void openEditWithBean(Activity activity, TypeEnum type, UserInputQRCodeBean bean, int dbMode) {
        Intent intent = new Intent(activity, EditActivity.class);
        // The type is sent as its toString text, not as the enum itself.
        intent.putExtra("qr_code_type", type.toString());
        // A null bean is stored as a null extra.
        intent.putExtra("input_bean", bean);
        intent.putExtra("db_mode", dbMode);
        activity.startActivity(intent);
    }
    
    public static void openEncode(Activity activity, UserInputQRCodeBean bean, int dbMode) {
        Intent intent = new Intent(activity, EncodeActivity.class);
        // Uses the same "input_bean" and "db_mode" keys as openEditWithBean, but sends no type
        // extra.
        intent.putExtra("input_bean", bean);
        intent.putExtra("db_mode", dbMode);
        activity.startActivity(intent);
    }

    public static void startNotificationService(Context context) {
        Intent i = new Intent(context, NotificationService.class);
        context.startService(i);
    }

    public static void stopNotificationService(Activity activity) {
        final Intent intent = new Intent(activity, NotificationService.class);
        activity.stopService(intent);
    }

    public static void openWeb(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url_web", url);
        activity.startActivity(intent);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK lets this start from any Context, including one that is not an
        // Activity, which Android requires for such starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void shareText(Context context, String chooserTitle, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser wraps shareIntent in a new intent, so the chooser needs its own NEW_TASK
        // flag to start from a non-Activity Context.
        Intent chooser = Intent.createChooser(shareIntent, chooserTitle);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void dialPhone(Activity activity, String number) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only fills in the dialer and places no call. The number is trimmed, so " 123
        // " becomes "tel:123", and a null number would throw at trim.
        callIntent.setData(Uri.parse("tel:" + number.trim()));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(callIntent);
    }

    public static void addContact(Activity activity, String name, String number, String email, String address) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        // The RawContacts content type asks the contacts app for its insert screen, prefilled from
        // the four Insert extras.
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityIfResolvable(activity, intent);
    }

    public static void pickImage(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // No resolve check is made here. The picked image comes back to the fragment's
        // onActivityResult with requestCode.
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void openUri(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager packageManager = activity.getPackageManager();
        // If nothing handles the URI, the code falls back to a bare "geo:" view, which is also
        // checked.
        if (intent.resolveActivity(packageManager) != null) {
            activity.startActivity(intent);
        } else {
            Uri geoUri = Uri.parse("geo:");
            Intent mapsIntent = new Intent(Intent.ACTION_VIEW, geoUri);
            mapsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityIfResolvable(activity, mapsIntent);
        }
    }

    public static void addCalendarEvent(Activity activity, CalendarParsedResult result) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, result.getSummary());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, result.getDescription());
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, result.getStartTimestamp());
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, result.getEndTimestamp());
        // Unlike startActivityIfResolvable, this reports a missing calendar app to the user with a
        // toast.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            ToastUtils.showShortToast(activity,"No Calendar Found");
        }
    }

    public static void sendSms(Activity activity, String bodySms, String recipientSms) {
        // The recipient is appended to "smsto:" as given, and the text goes in the "sms_body"
        // extra. sendMms uses the same extra key with "mmsto:".
        Uri smsUri = Uri.parse("smsto:" + recipientSms);
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, smsUri);
        smsIntent.putExtra("sms_body", bodySms);
        startActivityIfResolvable(activity, smsIntent);
    }

    public static void sendMms(Activity activity, String bodyMms, String recipientMms) {
        Uri mmsUri = Uri.parse("mmsto:" + recipientMms);
        Intent mmsIntent = new Intent(Intent.ACTION_VIEW, mmsUri);
        mmsIntent.putExtra("sms_body", bodyMms);
        startActivityIfResolvable(activity, mmsIntent);
    }

    private static void startActivityIfResolvable(Activity activity, Intent intent) {
        // resolveActivity returns null when no installed component matches. The else branch calls
        // Logger.logDebug, whose body is empty, so a missing handler passes silently.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Logger.logDebug("INTENT-ERROR", "No Activity found to handle Intent: " + intent.toString());
        }
    }
    
    public static boolean shareImage(Activity activity, File file){
        // Returns false without starting anything for a null or missing file. A true result means
        // the chooser was started, not that anything was shared.
        if(file == null || !file.exists()){
            return false;
        }
        
        final Uri shareUri = Uri.fromFile(file);
        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        shareIntent.setType("image/*");
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.app_name)));
        return true;
    }

    public static void shareImages(Context context, List<File> files){
        final Intent shareIntent = new Intent();
        // Files are converted without any existence check, and an empty list still opens the
        // chooser with no streams.
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for(File file : files){
            imageUris.add(Uri.fromFile(file));
        }
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // Every file is declared as image/jpeg, whatever its real type.
        shareIntent.setType("image/jpeg");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.app_name)));
    }

    public static void openImageEdit(Context context, Bundle bundle){
        // A null context returns silently, and NEW_TASK lets a non-Activity Context start the
        // editor.
        if(context == null) return;
        Intent intent = new Intent(context, EditImageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The whole bundle goes in as one nested extra, so its entries sit inside that extra
        // rather than among the intent's top-level extras.
        intent.putExtra("scanner_image_bundle", bundle);
        context.startActivity(intent);
    }

    public static void openImageEditForResult(final Activity activity, final Bundle bundle, final int requestCode){
        final Intent intent = new Intent(activity, EditImageActivity.class);
        intent.putExtra("scanner_image_bundle", bundle);
        // Uses the same extra as openImageEdit, but the result returns to the activity with
        // requestCode and no NEW_TASK flag is set.
        activity.startActivityForResult(intent, requestCode);
    }
     
    public static void openPdfImage(Activity activity, String cropUri, String docName, int requestCode){
        if(activity == null) return;
        Intent intent = new Intent(activity, PDFImageActivity.class);
        intent.putExtra("crop_image_uri", cropUri);
        intent.putExtra("doc_name", docName);
        activity.startActivityForResult(intent, requestCode);
    }

    
    public static void openDocPager(Activity activity, int requestCode, String dirName,String fromWhich) {
        if(activity == null) return;
        Intent intent = new Intent(activity, DocPagerActivity.class);
        intent.putExtra("doc_name", dirName);
        // fromWhich is passed unchecked under "/KEY_FROM_WHICH", alongside the doc name.
        intent.putExtra("/KEY_FROM_WHICH", fromWhich);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void openDocList(Context context) {
        if(context == null) return;
        Intent intent = new Intent(context, DocListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openHistory(final Activity activity, boolean scan, final int requestCode){
        if(activity == null) return;
        final Intent intent = new Intent(activity, HistoryActivity.class);
        // The scan flag goes through as a boolean extra, and the result returns with requestCode.
        intent.putExtra("scan", scan);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openImagePreview(Context context, String docName, String imagePath) {
        if(context == null) return;
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra("doc_name", docName);
        // The image path is sent under "select_name", next to the doc name.
        intent.putExtra("select_name", imagePath);
        context.startActivity(intent);
    }

    public static void openBatchPreview(Fragment fragment, int requestCode, String rootPath) {
        // The fragment's context builds the intent, and calling startActivityForResult on the
        // fragment routes the result back to that fragment.
        Intent intent = new Intent(fragment.getContext(), DocBatchPreviewActivity.class);
        intent.putExtra("/FILE_ROOT_PATH", rootPath);
        fragment.startActivityForResult(intent, requestCode);
    }
}
