/*
 * Drives the app's page-editing screens end to end under Robolectric with native graphics. It
 * seeds a stored document whose pictures are real JPEGs, then walks from the home screen through
 * the document screen into the preview, and from there into the editor. Screens hand each other
 * Intents the way a device does: the Intent is copied through a Parcel and the next activity is
 * built from the copy, and results travel back with receiveResult. Helpers share the static
 * docScreen, which preview() sets and later checks read. Pictures load off the main thread, so
 * every check on loaded state goes through waitFor.
 */
package com.dorrotra.camerascanner;

import static com.dorrotra.camerascanner.DocsJobTest.click;
import static com.dorrotra.camerascanner.DocsJobTest.clickAction;
import static com.dorrotra.camerascanner.DocsJobTest.dialog;
import static com.dorrotra.camerascanner.DocsJobTest.idle;
import static com.dorrotra.camerascanner.DocsJobTest.stored;
import static com.dorrotra.camerascanner.DocsJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.cropper.NineCropperFragment;
import com.dorrotra.camerascanner.docs.NineDocChildrenActivity;
import com.dorrotra.camerascanner.ui.MainActivity;
import com.dorrotra.camerascanner.ui.NineEditActivity;
import com.dorrotra.camerascanner.ui.NinePreviewActivity;
import com.dorrotra.camerascanner.util.FileUtils;
import com.dorrotra.camerascanner.util.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The edit job: a page of a stored document -> preview -> editor (crop, trim, rotate, reset) ->
 * back in the preview -> saved. Page i is a (300 + 40 i)x400 photo of a 200x280 sheet on a dark table.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditJobTest {

    /** A stored document whose cropped pictures are photos of a sheet. */
    static List<Doc> insertPages(int pages) throws Exception {
        // insertDoc creates the stored rows with timestamp 1000. The loop then overwrites each
        // page's crop file with a drawn photo, so every picture the screens decode has a known
        // size.
        List<Doc> docs = DocsJobTest.insertDoc("a", 1000L, pages);
        for (int i = 0; i < pages; i++) {
            // Width grows by 40 per page so pages can be told apart by shape: index 0 is 300x400
            // (aspect 0.75), index 1 is 340x400 (0.85) and index 2 is 380x400 (0.95).
            Bitmap photo = Bitmap.createBitmap(300 + 40 * i, 400, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(photo);
            canvas.drawRGB(40, 30, 30);
            // After the dark fill, the clip limits the white fill to x 50..250 and y 60..340. That
            // leaves a 200x280 white sheet at the same spot on every page, and the crop detection
            // is expected to find it.
            canvas.clipRect(50, 60, 250, 340);
            canvas.drawColor(Color.WHITE);
            try (FileOutputStream out = new FileOutputStream(docs.get(i).getCropPath())) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return docs;
    }

    static void waitFor(BooleanSupplier done) {
        // The deadline is ten seconds of wall-clock time. Each pass idles the main looper so
        // results posted by background work get delivered, and the assertion fails the test as
        // "timed out" once the deadline passes with the condition still false.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /**
     * Holds whatever the last preview() call opened. renameFromThePreviewTitle uses it to deliver
     * the preview's result back to the document screen.
     */
    static NineDocChildrenActivity docScreen;

    /** Home -> the document (docScreen) -> a tap on page index: the preview the app starts. */
    static NinePreviewActivity preview(int index) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Always opens home-list position 0, which is the single document these tests insert.
        docScreen = DocsJobTest.open(home, 0, NineDocChildrenActivity.class);
        UiUtils.clearPending();
        DocsJobTest.item(docScreen, index).performClick();
        idle();
        // The tap must start the preview for a result. The recorded Intent is checked for its
        // target class, and the preview is then built from a parcelled copy of it.
        ShadowActivity.IntentForResult started = shadowOf(docScreen).getNextStartedActivityForResult();
        assertEquals(NinePreviewActivity.class.getName(), started.intent.getComponent().getClassName());
        NinePreviewActivity preview = Robolectric.buildActivity(NinePreviewActivity.class, parceled(started.intent)).setup().get();
        idle();
        return preview;
    }

    /** The Intent as the next screen gets it on a device: through a Parcel, its pages copies. */
    static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The Parcel is rewound to 0 so createFromParcel reads from the start, and it is recycled
        // once the copy exists. The copy holds new instances of parcelable extras, so the two
        // screens cannot share objects.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** edit_pre -> the editor the preview starts, with the page loaded on the crop tab. */
    static NineEditActivity editor(NinePreviewActivity preview) {
        preview.findViewById(R.id.edit_pre).performClick();
        ShadowActivity.IntentForResult started = shadowOf(preview).getNextStartedActivityForResult();
        // The edit button must start the editor for a result with request code 101.
        assertEquals(101, started.requestCode);
        NineEditActivity edit = Robolectric.buildActivity(NineEditActivity.class, parceled(started.intent)).setup().get();
        // The editor loads the page asynchronously, and its crop points stay null until the crop
        // view has a picture. Callers therefore get an editor that is ready for rotate, trim or
        // OK.
        waitFor(() -> crop(edit).mCropView.getCropPoints() != null);
        return edit;
    }

    static NineCropperFragment crop(NineEditActivity edit) {
        // Finds the crop tab by its fragment tag "crop". The cast assumes that tag always holds a
        // NineCropperFragment.
        return (NineCropperFragment) edit.getSupportFragmentManager().findFragmentByTag("crop");
    }

    /** OK on the editor: the image it hands back in temp_path. */
    static String ok(NineEditActivity edit) {
        // Action 0 is OK. The editor must finish with RESULT_OK and put the edited image's path,
        // inside FileUtils.getTempDir(), in the temp_path extra; callers then measure that file
        // with size().
        clickAction(edit, 0);
        ShadowActivity shadow = shadowOf(edit);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("temp_path");
        assertEquals(FileUtils.getTempDir(), new File(path).getParentFile());
        return path;
    }

    static int[] size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header, so the width and height come back
        // without allocating pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return new int[] {o.outWidth, o.outHeight};
    }

    static String message() {
        return ((TextView) dialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    static void assertSize(int w, int h, int[] size) {
        // Passes when each side is within 6 pixels of the expected size. For example, 283x197
        // matches 280x200 but 287x200 does not. The failure message carries the actual size.
        assertTrue(size[0] + "x" + size[1], Math.abs(size[0] - w) <= 6 && Math.abs(size[1] - h) <= 6);
    }

    @Test
    public void editPageFromPreviewAndSave() throws Exception {
        List<Doc> pages = insertPages(3);
        NinePreviewActivity preview = preview(1);
        assertEquals("2/3", text(preview, R.id.which_page));
        ViewPager pager = preview.findViewById(R.id.pre_viewpager);
        RecyclerView strip = preview.findViewById(R.id.pre_listview);
        // Tapping the strip item of the page already shown must leave the pager where it is, so
        // the swipe that follows still lands on the third page.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick(); // the page already shown
        swipe(pager);
        assertEquals("3/3", text(preview, R.id.which_page));
        // After the swipe, strip item 2 must carry the pre_item_bolder colour as its background,
        // marking the page now shown.
        assertEquals(preview.getResources().getColor(R.color.pre_item_bolder),
                ((ColorDrawable) strip.findViewHolderForAdapterPosition(2).itemView.getBackground()).getColor());
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // A strip tap on item 0 must move the pager itself, not only the page counter.
        assertEquals("1/3", text(preview, R.id.which_page));
        assertEquals(0, pager.getCurrentItem());

        waitFor(() -> shown(pager) != null);
        // The shown drawable must have aspect 0.75 within 0.02, which rules out the 340- and
        // 380-wide pages at 0.85 and 0.95.
        assertEquals(300 / 400f, aspect(shown(pager)), 0.02f);

        NineEditActivity edit = editor(preview);
        // The white sheet on the dark table is detected, so the crop is set to the sheet rather
        // than to the whole photo.
        assertTrue(crop(edit).isCropReady()); // the sheet found in the photo
        rotate(edit);
        String edited = ok(edit);
        // Cropping the 200x280 sheet and turning it a quarter gives about 280x200.
        assertSize(280, 200, size(edited));
        // The editor's result is handed to the preview by hand. The preview must then show the
        // edited picture, which is recognised by an aspect above 1.
        shadowOf(preview).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitFor(() -> shown(pager) != null && aspect(shown(pager)) > 1); // the edit, landscape

        clickAction(preview, 0); // OK
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // Saving stores the edited temp file as the first stored page's crop path and deletes the
        // picture it replaced.
        assertEquals(edited, stored(1000L).get(0).getCropPath());
        assertFalse(new File(pages.get(0).getCropPath()).exists());
    }

    /** A finger moving from right to left over the pager. */
    static void swipe(ViewPager pager) {
        // Touch points sit at mid-height, and x starts at 90% of the width.
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        // Nine steps move x left by 10% of the width each, ending with ACTION_UP at x 0, so the
        // finger travels 90% of the width. Advancing the main looper 10 ms before each event gives
        // every event a later timestamp, so the pager sees a drag with a real velocity.
        for (int step = 1; step <= 9; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    step < 9 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, w * (0.9f - 0.1f * step), y, 0));
        }
        idle();
    }

    /** The picture the pager shows, after the frames that end a page scroll are drawn. */
    static Drawable shown(ViewPager pager) {
        View root = pager.getRootView();
        // An off-screen bitmap the size of the root view serves as the screen to draw into.
        Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Each pass idles the looper and then draws the whole view tree, so layout and scroll work
        // queued for a frame is carried out before the children are inspected.
        for (int frame = 0; frame < 2; frame++) {
            idle();
            root.draw(screen);
        }
        // The child whose left edge equals the pager's scroll offset is the page filling the view.
        // Every child is assumed to be an ImageView.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) return page.getDrawable();
        }
        // Null comes back when no child lines up, for example mid-scroll; callers keep waiting in
        // that case.
        return null;
    }

    static float aspect(Drawable picture) {
        // Width over height from the drawable's intrinsic size: a 300x400 page gives 0.75, and any
        // landscape picture gives more than 1.
        return (float) picture.getIntrinsicWidth() / picture.getIntrinsicHeight();
    }

    @Test
    public void deletePagesUpToTheLast() throws Exception {
        List<Doc> pages = insertPages(3);
        NinePreviewActivity preview = preview(1);
        ViewPager pager = preview.findViewById(R.id.pre_viewpager);
        RecyclerView strip = preview.findViewById(R.id.pre_listview);
        // The test starts on page 2 of 3, which is 340 wide. The first delete leaves 2/2 showing
        // the former third page (380 wide); the second leaves 1/1 showing the first page (300
        // wide).
        String[] left = {"2/2", "1/1"};
        int[] shownWidth = {380, 300};
        for (int i = 0; i < 2; i++) {
            preview.findViewById(R.id.delete_preview).performClick();
            idle();
            assertEquals(preview.getString(R.string.comfirm_delete_pre_img), message());
            click(dialog(), R.id.dialog_positive);
            assertEquals(left[i], text(preview, R.id.which_page));
            assertEquals(2 - i, strip.getAdapter().getItemCount());
            waitFor(() -> shown(pager) != null); // the picture loads off the main thread
            assertEquals(shownWidth[i] / 400f, aspect(shown(pager)), 0.02f);
            assertEquals(3, stored(1000L).size()); // removed only on save or with the last page
        }
        // Deleting the last remaining page finishes the preview at once. It sets pre_delete_doc in
        // the result and removes the rows and every page file.
        preview.findViewById(R.id.delete_preview).performClick();
        idle();
        click(dialog(), R.id.dialog_positive);
        assertTrue(preview.isFinishing());
        assertTrue(shadowOf(preview).getResultIntent().getBooleanExtra("pre_delete_doc", false));
        assertTrue(stored(1000L).isEmpty());
        for (Doc page : pages) {
            assertFalse(new File(page.getCropPath()).exists());
        }
    }

    @Test
    public void backAsksBeforeDroppingEdits() throws Exception {
        List<Doc> pages = insertPages(2);
        NinePreviewActivity preview = preview(0);
        NineEditActivity edit = editor(preview); // the sheet found: a crop to keep
        // With a detected crop to keep, back asks confirm_quit. The negative button leaves without
        // saving, and the editor finishes with RESULT_CANCELED.
        back(edit);
        assertEquals(preview.getString(R.string.confirm_quit), message());
        click(dialog(), R.id.dialog_negative);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());

        edit = editor(preview);
        edit.findViewById(R.id.crop_view).performClick(); // trim all: the whole photo, nothing cut
        assertFalse(crop(edit).isCropReady());
        // The dialog shown before back is remembered. After a trim-all nothing is cut, so back
        // must finish at once and no new dialog may appear.
        Dialog asked = dialog();
        back(edit);
        assertTrue(edit.isFinishing());
        assertTrue(asked == dialog());

        // Deleting page 0 leaves an unsaved change, so back on the preview asks confirm_quit as
        // well. The positive button saves: only page 1's row is kept and page 0's file is deleted.
        preview.findViewById(R.id.delete_preview).performClick();
        idle();
        click(dialog(), R.id.dialog_positive);
        back(preview);
        assertEquals(preview.getString(R.string.confirm_quit), message());
        click(dialog(), R.id.dialog_positive); // save
        assertTrue(preview.isFinishing());
        assertEquals(Collections.singletonList(pages.get(1).getId()), DocsJobTest.ids(stored(1000L)));
        assertFalse(new File(pages.get(0).getCropPath()).exists());
    }

    @Test
    public void renameFromThePreviewTitle() throws Exception {
        insertPages(2);
        NinePreviewActivity preview = preview(1);
        // Tapping the title opens an input dialog. Confirming must rename every stored page's
        // folder name, not only the title text.
        preview.findViewById(R.id.topbar_title).performClick();
        ((EditText) dialog().findViewById(R.id.dialog_input)).setText("Trip");
        click(dialog(), R.id.dialog_positive);
        assertEquals("Trip", text(preview, R.id.topbar_title));
        for (Doc page : stored(1000L)) {
            assertEquals("Trip", page.getFolderName());
        }
        back(preview);
        assertTrue(preview.isFinishing());
        // The preview's result is delivered to the document screen by hand, and that screen must
        // then show the new name in its own title.
        shadowOf(docScreen).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertEquals("Trip", text(docScreen, R.id.topbar_title));
    }

    static void back(Activity activity) {
        // A full back press is a down event and then an up event. The idle lets any dialog or
        // finish that the key posts run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void trimRotateResetAndFilterTabDecideTheResult() throws Exception {
        insertPages(1);
        NinePreviewActivity preview = preview(0);
        NineEditActivity edit = editor(preview);
        // Trim all keeps the whole 300x400 photo, and one rotation turns it to about 400x300.
        edit.findViewById(R.id.crop_view).performClick(); // trim all
        rotate(edit);
        assertSize(400, 300, size(ok(edit)));

        NineEditActivity reset = editor(preview);
        rotate(reset);
        // Reset after a rotation must undo both the turn and the detected crop. The result is the
        // whole photo upright at 300x400, and crop-ready becomes false.
        reset.findViewById(R.id.reset_text).performClick(); // the whole photo, upright
        waitFor(() -> !crop(reset).isCropReady());
        assertSize(300, 400, size(ok(reset)));

        NineEditActivity filtered = filterTab(preview); // the sheet cut out, then the filter tab
        // The filter tab takes the detected sheet, so the result is 200x280.
        assertSize(200, 280, size(ok(filtered)));

        NineEditActivity back = filterTab(preview);
        // Going back from filters to the crop tab must keep the sheet crop, so OK still yields
        // 200x280. The wait lets the loading dialog of the switch close first.
        back.findViewById(R.id.crop_view).performClick(); // the filtered cut-out back on the crop tab
        waitFor(() -> !dialog().isShowing());
        assertFalse(crop(back).isHidden());
        assertSize(200, 280, size(ok(back)));
    }

    @Test
    public void aTurnedEditorStillRotates() throws Exception {
        insertPages(1);
        NinePreviewActivity preview = preview(0);
        preview.findViewById(R.id.edit_pre).performClick();
        Intent started = parceled(shadowOf(preview).getNextStartedActivityForResult().intent);
        // recreate() destroys and rebuilds the editor as a configuration change would. The rebuilt
        // editor must still find the sheet and rotate it to about 280x200.
        NineEditActivity edit = Robolectric.buildActivity(NineEditActivity.class, started).setup().recreate().get();
        waitFor(() -> crop(edit).mCropView.getCropPoints() != null);
        rotate(edit);
        assertSize(280, 200, size(ok(edit)));
    }

    @Test
    public void resetOnTheFilterTabKeepsShownAndSavedAlike() throws Exception {
        String path = insertPages(1).get(0).getCropPath();
        // The picture is a 400x300 landscape JPEG with a white 300x100 band. It is tagged
        // ROTATE_90, so a reader that honours EXIF sees it as 300x400 portrait.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.BLACK); // a dark table, turned by its EXIF tag
        canvas.clipRect(50, 100, 350, 200);
        canvas.drawColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(path)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        NineEditActivity edit = filterTab(preview(0));
        edit.findViewById(R.id.reset_text).performClick();
        waitFor(() -> !dialog().isShowing());
        View surface = edit.findViewById(R.id.filter_surface);
        int[] saved = size(ok(edit));
        // The image saved after reset on the filter tab must have the same shape as the surface
        // showing it, within 0.05. An EXIF turn applied on only one side would swap the aspect,
        // for example 0.75 against 1.33.
        assertEquals(surface.getWidth() / (float) surface.getHeight(), saved[0] / (float) saved[1], 0.05f);
    }

    /** The editor with its filter tab shown, once the thumbnails are rendered. */
    static NineEditActivity filterTab(NinePreviewActivity preview) {
        NineEditActivity edit = editor(preview);
        edit.findViewById(R.id.filter_view).performClick();
        // The filter fragment is added asynchronously. Its thumbnail list gets an adapter once
        // rendering ends, and the loading dialog closes then.
        waitFor(() -> edit.getSupportFragmentManager().findFragmentByTag("filter") != null);
        RecyclerView thumbnails = edit.findViewById(R.id.palette_recycler_view);
        waitFor(() -> thumbnails.getAdapter() != null && !dialog().isShowing());
        // On the filter tab the crop fragment stays in the fragment manager but is hidden.
        assertTrue(crop(edit).isHidden());
        return edit;
    }

    static void rotate(NineEditActivity edit) {
        // rotate_img lives inside the crop fragment's own view.
        crop(edit).getView().findViewById(R.id.rotate_img).performClick();
        idle();
    }

    @Test
    public void filterTabBeforeThePictureLoadsTakesTheWholePicture() throws Exception {
        insertPages(1);
        NinePreviewActivity preview = preview(0);
        preview.findViewById(R.id.edit_pre).performClick();
        // Every task sent to the io scheduler is discarded, so the editor is set up while its
        // picture never finishes loading.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(task -> { })); // the picture still loading
        NineEditActivity edit = Robolectric.buildActivity(NineEditActivity.class,
                parceled(shadowOf(preview).getNextStartedActivityForResult().intent)).setup().get();
        // A null handler restores the normal io scheduler, so work started afterwards runs.
        RxJavaPlugins.setIoSchedulerHandler(null);
        // Switching to filters before any crop exists must fall back to the whole 300x400 photo.
        edit.findViewById(R.id.filter_view).performClick();
        waitFor(() -> crop(edit).isHidden() && !dialog().isShowing());
        assertSize(300, 400, size(ok(edit)));
    }

    @Test
    public void aSecondCropRequestIsDroppedWhileOneRuns() throws Exception {
        insertPages(1);
        NineCropperFragment crop = crop(editor(preview(0)));
        List<Bitmap> cut = new ArrayList<>();
        // The two requests are made back to back, so the second arrives while the first runs and
        // must be ignored. The callback therefore receives exactly one final bitmap (last true):
        // the 200x280 sheet.
        for (int i = 0; i < 2; i++) crop.onSmartCropRequest((bitmap, last) -> { if (last) cut.add(bitmap); });
        // cropping is the fragment's in-progress flag, and it clears when the running request
        // finishes.
        waitFor(() -> !crop.cropping);
        assertEquals(1, cut.size());
        assertSize(200, 280, new int[] {cut.get(0).getWidth(), cut.get(0).getHeight()});
    }
}
