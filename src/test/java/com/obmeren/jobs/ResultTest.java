/*
 * Tests the result screen for each content type by opening it through the app's own path. open()
 * builds the main screen, hands a decoded Result to its scan fragment and builds ResultActivity
 * from the intent the main screen started. cards() reduces a result screen to its type title
 * followed by its action card titles, so one string compares the whole layout. The remaining tests
 * click action cards by position and read the intents or Wi-Fi networks that result. The last test
 * checks that back asks for a rating only the first time.
 */
package com.obmeren.jobs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obmeren.act.MainActivity;
import com.obmeren.act.ResultActivity;
import com.obmeren.fragment.ScanFragment;
import com.qrcode.barcode.reader.scanner.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the result screen of each type, with its action cards; back may ask for a rating. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    /**
     * Each call builds a fresh main screen, so the start intent read below is the one this scan
     * produced; the raw bytes and result points stay null, and only the text and format are given.
     */
    private ResultActivity open(String raw, BarcodeFormat format) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.find(main.getSupportFragmentManager(), ScanFragment.class)
                .handleResult(new Result(raw, null, null, format));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    /**
     * For a link this gives "Link [Copy, Open, Share]": the type card's text, a space, then the
     * list of card titles as List.toString prints it.
     */
    private static String cards(ResultActivity result) {
        ViewGroup container = result.findViewById(R.id.action_container);
        List<String> titles = new ArrayList<>();
        // Children are read in container order, so the titles follow the order shown on screen.
        for (int i = 0; i < container.getChildCount(); i++) {
            titles.add(((TextView) container.getChildAt(i).findViewById(R.id.title_result_action)).getText().toString());
        }
        return ((TextView) result.findViewById(R.id.type_result_card)).getText() + " " + titles;
    }

    @Test
    public void eachTypeShowsItsTitleAndActions() {
        // Each row is raw text, format name and expected cards() string; EAN_13 and UPC_A product
        // codes both expect the ISBN card, and Wi-Fi has the single Connect action.
        String[][] cases = {
                {"https://example.com", "QR_CODE", "Link [Copy, Open, Share]"},
                {"tel:+15551234", "QR_CODE", "Phone [Call, Add contact, Share]"},
                {"mailto:ann@example.com", "QR_CODE", "Email [Send email, Add contact, Share]"},
                {"9780306406157", "EAN_13", "ISBN [Copy, Share, Search]"},
                {"012345678905", "UPC_A", "ISBN [Copy, Share, Search]"},
                {"hello world", "QR_CODE", "Text [Copy, Share, Search]"},
                {"WIFI:S:HomeNet;T:WPA;P:secret123;;", "QR_CODE", "Wi-Fi [Connect]"},
                {"geo:48.85,2.35", "QR_CODE", "Location [Show on map, Directions, Share]"},
                {"smsto:+15551234:hi there", "QR_CODE", "SMS [Send SMS, Send MMS, Share]"},
                {"MECARD:N:Ann Lee;TEL:+15551234;EMAIL:ann@example.com;;", "QR_CODE",
                        "Contact [Call, Send email, Add contact, Share]"},
                {"BEGIN:VEVENT\nSUMMARY:Meet\nDTSTART:20261212T100000Z\nDTEND:20261212T110000Z\nEND:VEVENT",
                        "QR_CODE", "Calendar [Add to calendar, Share]"},
        };
        for (String[] c : cases) {
            // The raw text is the failure message, so a failing row names itself;
            // BarcodeFormat.valueOf throws on a misspelt format name.
            assertEquals(c[0], c[2], cards(open(c[0], BarcodeFormat.valueOf(c[1]))));
        }
    }

    @Test
    public void contactAndWifiAndPlaceDetailsReachTheirActions() throws Exception {
        // The contact card shows its fields labelled, the name after "N: ".
        ResultActivity contact = open("MECARD:N:Ann Lee;TEL:+15551234;EMAIL:ann@example.com;;", BarcodeFormat.QR_CODE);
        assertTrue(((TextView) contact.findViewById(R.id.content_result_card)).getText().toString()
                .contains("N: Ann Lee"));

        ResultActivity wifi = open("WIFI:S:HomeNet;T:WPA;P:secret123;;", BarcodeFormat.QR_CODE);
        // The card shows only the network name, not the password.
        assertEquals("Network: HomeNet", ((TextView) wifi.findViewById(R.id.content_result_card)).getText().toString());
        ((ViewGroup) wifi.findViewById(R.id.action_container)).getChildAt(0).performClick();
        // Clicking Connect should add a configured network, which may arrive later, so waitFor
        // idles the main looper until one is there.
        WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        Screens.waitFor(() -> !manager.getConfiguredNetworks().isEmpty());
        WifiConfiguration added = manager.getConfiguredNetworks().get(0);
        // WifiConfiguration holds a text SSID and pre-shared key inside double quotes, so the
        // quotes belong to the expected values.
        assertEquals("\"HomeNet\"", added.SSID);
        assertEquals("\"secret123\"", added.preSharedKey);

        ResultActivity geo = open("geo:48.85,2.35", BarcodeFormat.QR_CODE);
        ViewGroup actions = geo.findViewById(R.id.action_container);
        actions.getChildAt(0).performClick();
        // Show on map repeats the coordinates as a q query: geo:48.85,2.35 becomes
        // geo:48.85,2.35?q=48.85,2.35.
        assertEquals("geo:48.85,2.35?q=48.85,2.35", shadowOf(geo).getNextStartedActivity().getData().toString());
        actions.getChildAt(1).performClick();
        // Directions is checked only by its tail, the daddr parameter holding the coordinates.
        assertTrue(shadowOf(geo).getNextStartedActivity().getData().toString().endsWith("daddr=48.85,2.35"));
    }

    @Test
    public void titleStaysAndSearchCarriesTheWholeText() {
        // Spaces in the number leave the toolbar title at the type name.
        assertEquals("Phone", Screens.toolbarTitle(open("tel:+44 20 7946 0958", BarcodeFormat.QR_CODE)));
        ResultActivity text = open("salt & pepper #2", BarcodeFormat.QR_CODE);
        ((ViewGroup) text.findViewById(R.id.action_container)).getChildAt(2).performClick();
        // Search passes its URL in the "url_web" extra; reading q back only gives the whole text
        // if "&" and "#" were encoded, since a bare "&" would end q at "salt " and "#" would start
        // a fragment.
        String url = shadowOf(text).getNextStartedActivity().getStringExtra("url_web");
        assertEquals("salt & pepper #2", Uri.parse(url).getQueryParameter("q"));
    }

    @Test
    public void backAsksForARatingOncePerDay() {
        // The first back press shows the rating dialog instead of leaving.
        ResultActivity first = open("hello", BarcodeFormat.QR_CODE);
        first.onBackPressed();
        assertFalse(first.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With the rating already asked, a later back press closes the screen at once.
        ResultActivity second = open("hello again", BarcodeFormat.QR_CODE);
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }
}
