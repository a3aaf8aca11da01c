/*
 * Tests for the scan-to-result path. picture() encodes content with ZXing into a PNG and stores
 * its path in CaptureFragment.PICTURE_PROPERTY. scan() then opens the camera from home, switches
 * to the QR view and builds NineScanResultActivity from the Intent the camera starts. press()
 * finds a result button by its label, clicks it and returns the Intent it started, so each content
 * type is checked by the actions its buttons fire. The property is cleared after each test so a
 * picture does not carry over. ScanResultDao rows and the product-search preference persist within
 * a test.
 */
package com.dorrotra.camerascanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotra.camerascanner.camera.NineCameraActivity;
import com.dorrotra.camerascanner.qrcode.result.NineScanResultActivity;
import com.dorrotra.camerascanner.qrcode.result.model.ResultRecord;
import com.dorrotra.camerascanner.ui.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.android.CaptureFragment;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrJobTest {
    /**
     * Set by openCamera; kept so a test can pause and resume the same camera screen.
     */
    private ActivityController<NineCameraActivity> camera;

    @After
    public void clearPicture() {
        // Without this, a later test would scan the previous test's picture.
        System.clearProperty(CaptureFragment.PICTURE_PROPERTY);
    }

    @Test
    public void qrTabScansTextToResultScreen() throws Exception {
        NineScanResultActivity result = scan("hello scanner", BarcodeFormat.QR_CODE);

        // Plain text is saved with the type "TEXT" and the scanned content as remark.
        ResultRecord record = MainApplication.getInstance().getDaoSession().getScanResultDao().loadAll().get(0);
        assertEquals("TEXT", record.getText());
        assertEquals("hello scanner", record.getRemark());
        assertEquals("hello scanner", text(result, R.id.tv_result));
        assertEquals(result.getString(R.string.txt), text(result, R.id.tv_type_name));
        assertTrue(text(result, R.id.tv_time).length() > 0);
        ImageView image = result.findViewById(R.id.iv_qrcode);
        // The QR image is set some time after setup, so this idles the looper for up to 5 s until
        // a drawable is there.
        for (long end = System.currentTimeMillis() + 5000; image.getDrawable() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
        // Opening the result copies the content to the clipboard and shows a toast.
        assertEquals(result.getString(R.string.toast_copy_successful), ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello scanner", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Intent search = press(result, R.string.web_search);
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("hello scanner", search.getStringExtra(SearchManager.QUERY));

        // Puts other text on the clipboard so the long click must copy the result again.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "other"));
        result.findViewById(R.id.tv_result).performLongClick();
        assertEquals("hello scanner", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        result.findViewById(R.id.ll_rescan).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        assertTrue(result.isFinishing());
        // The new picture is set before the camera resumes, so the resumed camera scans "again"
        // and starts a second result. The count of 2 shows that both scans were saved.
        picture("again", BarcodeFormat.QR_CODE);
        camera.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(camera.get()).getNextStartedActivity());
        assertEquals(2, MainApplication.getInstance().getDaoSession().getScanResultDao().count());
    }

    @Test
    public void torchInQrModeReachesCaptureFragment() throws Exception {
        openCamera();
        // The torch is switched in QR mode, so the "torch on" log must come from the capture
        // fragment.
        camera.get().findViewById(R.id.qrcode_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        camera.get().findViewById(R.id.light_setting).performClick();
        assertTrue(ShadowLog.getLogsForTag("CaptureFragment").stream().anyMatch(l -> l.msg.equals("torch on")));
    }

    @Test
    public void urlOpensInBrowserAndShares() throws Exception {
        NineScanResultActivity result = scan("https://example.com/a?b=1", BarcodeFormat.QR_CODE);
        assertEquals(result.getString(R.string.link), text(result, R.id.tv_type_name));

        // For a link, the web_search button opens the URL itself instead of searching for it.
        Intent open = press(result, R.string.web_search);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/a?b=1", open.getDataString());
        // Share starts a chooser; the ACTION_SEND Intent is in its EXTRA_INTENT.
        Intent share = press(result, R.string.share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://example.com/a?b=1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void telDialsAndAddsTheParsedNumber() throws Exception {
        NineScanResultActivity result = scan("tel:+15551234", BarcodeFormat.QR_CODE);
        assertEquals(result.getString(R.string.tel), text(result, R.id.tv_type_name));

        assertEquals("tel:+15551234", press(result, R.string.call_up).getDataString());
        // The number is stored for the contact without its "tel:" prefix.
        assertEquals("+15551234", press(result, R.string.add_contact).getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void contactCallsAddsAndMails() throws Exception {
        // N:Doe,John is shown as "John Doe", with the part after the comma first.
        NineScanResultActivity result = scan("MECARD:N:Doe,John;TEL:5551234;EMAIL:john@example.com;;", BarcodeFormat.QR_CODE);
        assertEquals(result.getString(R.string.contacts), text(result, R.id.tv_type_name));
        assertEquals("John Doe", text(result, R.id.tv_name));
        assertEquals("5551234", text(result, R.id.tv_tel));
        assertEquals("john@example.com", text(result, R.id.tv_email));

        assertEquals("tel:5551234", press(result, R.string.call_up).getDataString());
        Intent add = press(result, R.string.add_contact);
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, add.getAction());
        assertEquals("John Doe", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("5551234", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("john@example.com", add.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertArrayEquals(new String[] {"john@example.com"}, press(result, R.string.send_mail).getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void contactWithoutPhoneOrMailToasts() throws Exception {
        // With no TEL or EMAIL, the call and mail buttons show toasts instead.
        NineScanResultActivity result = scan("MECARD:N:Roe,Ann;;", BarcodeFormat.QR_CODE);
        press(result, R.string.call_up);
        assertEquals(result.getString(R.string.empty_phone_number), ShadowToast.getTextOfLatestToast());
        press(result, R.string.send_mail);
        assertEquals(result.getString(R.string.empty_email), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailMailsAndAddsTheParsedAddress() throws Exception {
        NineScanResultActivity result = scan("mailto:ann@example.com", BarcodeFormat.QR_CODE);
        assertEquals(result.getString(R.string.email), text(result, R.id.tv_type_name));

        assertArrayEquals(new String[] {"ann@example.com"}, press(result, R.string.send_mail).getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("ann@example.com", press(result, R.string.add_contact).getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    }

    @Test
    public void barcodeSearchesProductInPickedCountry() throws Exception {
        NineScanResultActivity result = scan("5901234123457", BarcodeFormat.EAN_13);
        assertEquals(result.getString(R.string.bar_code), text(result, R.id.tv_type_name));
        // Only barcodes show the country picker; "USA" is shown before any choice.
        assertEquals(View.VISIBLE, result.findViewById(R.id.ll_language).getVisibility());
        assertEquals("USA", text(result, R.id.tv_language));
        assertEquals("5901234123457", press(result, R.string.web_search).getStringExtra(SearchManager.QUERY));

        result.findViewById(R.id.tv_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView engines = ShadowDialog.getLatestDialog().findViewById(R.id.rv_language);
        // The picker lists 22 entries and position 5 is Germany. The choice is saved under
        // "preferences_custom_product_search" and picks the search domain used by product_search.
        assertEquals(22, engines.getAdapter().getItemCount());
        engines.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals("Germany", text(result, R.id.tv_language));
        assertEquals("Germany", PreferenceManager.getDefaultSharedPreferences(result)
                .getString("preferences_custom_product_search", null));
        assertEquals("https://www.google.de/search?output=search&tbm=shop&q=5901234123457",
                press(result, R.string.product_search).getDataString());
    }

    @Test
    public void productSearchWithUnknownSavedCountryUsesDefaultEngine() throws Exception {
        // A saved country that is not in the list makes product search use the default URL.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preferences_custom_product_search", "Atlantis").commit();
        NineScanResultActivity result = scan("5901234123457", BarcodeFormat.EAN_13);
        assertEquals("https://www.google.com/search?output=search&tbm=shop&q=5901234123457",
                press(result, R.string.product_search).getDataString());
    }

    @Test
    public void unknownOrUnparsableRecordDoesNotCrash() {
        openCamera();
        // Id 999 has no stored record, so the result screen finishes right away.
        NineScanResultActivity.Companion.start(camera.get(), 999L, 1);
        Intent unknown = shadowOf(camera.get()).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(NineScanResultActivity.class, unknown).setup().get().isFinishing());

        long id = MainApplication.getInstance().getDaoSession().getScanResultDao()
                .insert(new ResultRecord(null, "ADDRESSBOOK", null, 1L, "no card"));
        NineScanResultActivity.Companion.start(camera.get(), id, 1);
        Intent stale = shadowOf(camera.get()).getNextStartedActivity();
        NineScanResultActivity result = Robolectric.buildActivity(NineScanResultActivity.class, stale).setup().get();
        press(result, R.string.call_up);
        assertEquals(result.getString(R.string.empty_phone_number), ShadowToast.getTextOfLatestToast());
    }

    private void openCamera() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_camera).performClick();
        camera = Robolectric.buildActivity(NineCameraActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    private static void picture(String content, BarcodeFormat format) throws Exception {
        // QR codes are drawn 300x300; other formats are 300x120, since 1D codes are wide.
        BitMatrix matrix = new MultiFormatWriter().encode(content, format, 300, format == BarcodeFormat.QR_CODE ? 300 : 120);
        Bitmap image = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Each set module becomes a black pixel and every other pixel is white.
                image.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // A temp file holds the picture; its path goes into the system property.
        File png = File.createTempFile("code", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(CaptureFragment.PICTURE_PROPERTY, png.getPath());
    }

    private NineScanResultActivity scan(String content, BarcodeFormat format) throws Exception {
        picture(content, format);
        openCamera();
        camera.get().findViewById(R.id.qrcode_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toResult = shadowOf(camera.get()).getNextStartedActivity();
        // Paused as if covered by the result screen; the rescan test resumes it later.
        camera.pause();
        NineScanResultActivity result = Robolectric.buildActivity(NineScanResultActivity.class, toResult).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** Clicks the result button with this label; returns the Intent it started (or null). */
    private static Intent press(NineScanResultActivity result, int label) {
        RecyclerView buttons = result.findViewById(R.id.rv_function);
        // Only the RecyclerView's attached children are searched. A button that is not laid out is
        // not found, and the AssertionError below is thrown.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            if (result.getString(label).equals(text(button, R.id.tv_button_text))) {
                button.findViewById(R.id.ll_button).performClick();
                return shadowOf(result).getNextStartedActivity();
            }
        }
        throw new AssertionError("no button " + result.getString(label));
    }

    private static String text(Activity activity, int id) {
        // Searches from the decor view so the View overload below serves both activities and
        // button rows.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
