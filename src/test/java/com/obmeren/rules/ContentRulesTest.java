/*
 * Checks the content rules without screens. Content built by CreateTypeManager from a user-input
 * bean is encoded and parsed back with ZXing's ResultParser, checking that type and fields
 * survive. Display strings are checked for labels and HTML escaping. Scanned results go to Gson
 * JSON and back through ScanResultParser, and history cards are named by type. DelimitedJoiner and
 * the Analytics page-view record are checked last.
 */
package com.obmeren.rules;

import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.TextParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.obmeren.Analytics;
import com.obmeren.bean.ScanResult;
import com.obmeren.bean.ScanResultBean;
import com.obmeren.bean.UserInputQRCodeBean;
import com.obmeren.constants.TypeEnum;
import com.obmeren.create.CreateTypeManager;
import com.obmeren.create.content.QRContent;
import com.obmeren.helper.ScanResultParser;
import com.obmeren.util.DelimitedJoiner;
import com.qrcode.barcode.reader.scanner.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What codes hold: created content read back, scanned results rebuilt, values joined. */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {
    /**
     * The first field always goes to content1; with more than one, content2 and content3 are both
     * set, so callers pass one field or three, and two would throw ArrayIndexOutOfBoundsException.
     */
    private static QRContent content(TypeEnum type, String... fields) {
        UserInputQRCodeBean bean = new UserInputQRCodeBean(type);
        bean.setContent1(fields[0]);
        if (fields.length > 1) {
            bean.setContent2(fields[1]);
            bean.setContent3(fields[2]);
        }
        return CreateTypeManager.createContent(bean);
    }

    /**
     * The raw bytes and result points are null; the parser reads only the text and format.
     */
    private static ParsedResult scan(String text) {
        return ResultParser.parseResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
    }

    @Test
    public void createdContentScansBackAsTheSameTypeAndFields() {
        // The query string of the link survives the round trip.
        assertEquals("https://example.com/x?a=1",
                ((URIParsedResult) scan(content(TypeEnum.URI, "https://example.com/x?a=1").encode())).getURI());
        // Spaces inside the number are kept.
        assertEquals("+1 555 1234", ((TelParsedResult) scan(content(TypeEnum.TEL, "+1 555 1234").encode())).getNumber());
        assertEquals("ann@example.com", ((EmailAddressParsedResult)
                scan(content(TypeEnum.EMAIL_ADDRESS, "ann@example.com").encode())).getTos()[0]);
        assertEquals("just words", ((TextParsedResult) scan(content(TypeEnum.TEXT, "just words").encode())).getText());
        // Separators inside a contact's fields are escaped, so they stay in the field.
        AddressBookParsedResult contact = (AddressBookParsedResult)
                scan(content(TypeEnum.ADDRESSBOOK, "Lee; Ann", "+15551234", "ann@example.com").encode());
        // "Lee; Ann" comes back as a single name, so its semicolon was escaped and did not end the
        // field.
        assertArrayEquals(new String[]{"Lee; Ann"}, contact.getNames());
        assertArrayEquals(new String[]{"+15551234"}, contact.getPhoneNumbers());
        assertArrayEquals(new String[]{"ann@example.com"}, contact.getEmails());
    }

    @Test
    public void displayLabelsContactFieldsAndEscapesText() {
        QRContent contact = content(TypeEnum.ADDRESSBOOK, "Ann", "123", "a@b.c");
        // The HTML form labels fields, as "N: </font>Ann<br/>" shows; the plain form has no line
        // breaks.
        assertTrue(contact.toDisplayString(true).contains("N: </font>Ann<br/>"));
        assertFalse(contact.toDisplayString(false).contains("<br/>"));
        // A contact has a positive scale, while text has a scale of exactly 0.
        assertTrue(contact.getScale() > 0);
        QRContent text = content(TypeEnum.TEXT, "<b>&");
        // HTML special characters are escaped: "<b>&" shows as "&lt;b&gt;&amp;".
        assertEquals("&lt;b&gt;&amp;", text.toDisplayString(true));
        assertEquals(0f, text.getScale(), 0f);
        // A record of an unknown type has no content, and a missing type name falls back.
        assertEquals(null, TypeEnum.valueOfBySafe("GEO", null));
        assertEquals(TypeEnum.TEXT, TypeEnum.valueOfBySafe(null, TypeEnum.TEXT));
    }

    @Test
    public void scannedResultsAreRebuiltFromTheirStoredForm() {
        // One raw text for each parsed type that is rebuilt.
        String[] raws = {"https://example.com", "tel:123", "mailto:a@b.c", "WIFI:S:Net;T:WEP;P:abc;;",
                "geo:1.5,2.5", "smsto:123:hi", "MECARD:N:Ann;;", "BEGIN:VEVENT\nSUMMARY:x\nDTSTART:20261212T100000Z\nEND:VEVENT"};
        for (String raw : raws) {
            ParsedResult scanned = scan(raw);
            // By default Gson throws on NaN or infinite doubles; this builder writes them instead,
            // so any such field in a result can be stored.
            String json = new GsonBuilder().serializeSpecialFloatingPointValues().create().toJson(scanned);
            // The rebuilt result must have the scanned result's class and display text.
            ParsedResult rebuilt = ScanResultParser.parse(scanned.getType(), json, scanned.getDisplayResult());
            assertEquals(raw, scanned.getClass(), rebuilt.getClass());
            assertEquals(raw, scanned.getDisplayResult(), rebuilt.getDisplayResult());
        }
        // Text keeps the raw text, whatever the stored form.
        assertEquals("raw", ScanResultParser.parse(ParsedResultType.TEXT, "{}", "raw").getDisplayResult());
    }

    @Test
    public void historyCardsNameEachType() {
        // PRODUCT results get the ISBN title, and stored TEL results the phone icon.
        assertEquals("ISBN", card("PRODUCT", true).title);
        assertEquals(R.mipmap.ic_phone_result_card, card("TEL", true).iconRes);
        // Only a stored record gets its own card for the plain types.
        assertEquals("Text", card("TEL", false).title);
        assertEquals("Wi-Fi", card("WIFI", false).title);
        // An unknown type name throws IllegalArgumentException, and reaching the next line fails
        // the test.
        try {
            card("NOT_A_TYPE", true);
            throw new AssertionError("unknown type accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    private static ScanResultParser.ResultCard card(final String type, boolean stored) {
        // Both kinds carry the type with "{}" and "x"; only the class differs, a ScanResultBean or
        // an anonymous ScanResult.
        ScanResult result = stored ? new ScanResultBean(type, "{}", "x", 0) : new ScanResult() {
            public String getType() {
                return type;
            }

            public String getContent() {
                return "x";
            }

            public String getFormatContent() {
                return "{}";
            }
        };
        return ScanResultParser.createResultCard(RuntimeEnvironment.getApplication(), result);
    }

    @Test
    public void valuesAreJoined() {
        // Null and empty arrays both give "", and a null element prints as "null".
        assertEquals("", DelimitedJoiner.joinWithDelimiter(null, ','));
        assertEquals("", DelimitedJoiner.joinWithDelimiter(new String[0], ','));
        assertEquals("a,null", DelimitedJoiner.joinWithDelimiter(new String[]{"a", null}, ','));
        // The log is cleared so only the records from these two calls are counted.
        ShadowLog.clear();
        Analytics.recordPageView("/PV", "0", "torch");
        Analytics.recordPageView("/PV");
        // Only one "usage" record appears, the three-argument call's, with the extra values joined
        // after " = " by "||".
        assertEquals(1, ShadowLog.getLogsForTag("usage").size());
        assertEquals("/PV = 0||torch", ShadowLog.getLogsForTag("usage").get(0).msg);
    }
}
