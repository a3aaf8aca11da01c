/*
 * Checks document management against rows written straight into DocDao. Each document is a group
 * of pages sharing a createTime and folder name, ordered by position with the highest first, each
 * page with real crop and origin files. Helpers tap list entries and top bar actions, then idle
 * the main looper briefly so layout frames and posted work run. Screens reached by a tap are built
 * from the Intent the tapped screen started, and dialogs are the latest one Robolectric recorded.
 */
package com.dorrotra.camerascanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.db.DocDao;
import com.dorrotra.camerascanner.docs.NineDocChildrenActivity;
import com.dorrotra.camerascanner.docs.NineDocsFragment;
import com.dorrotra.camerascanner.ui.MainActivity;
import com.dorrotra.camerascanner.util.FileUtils;
import com.dorrotra.camerascanner.util.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules under the document job: delete of whole documents (home) vs pages, select-all, back in
 * edit mode, page order after a drag, rename. Documents are DocDao rows with real image files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocsJobTest {
    /** Sharing makes a content Uri: see PdfJobTest. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Runs before every test here, not only the one that shares.
        PdfJobTest.forgetFileProviderCache();
    }

    /** Stores a document of the given pages (first page first) with a JPEG per page in the app's dirs. */
    static List<Doc> insertDoc(String name, long createTime, int pages) throws Exception {
        List<Doc> docs = new ArrayList<>();
        for (int i = 0; i < pages; i++) {
            // Files are named after the document and page index, for example a0.jpg and
            // crop_a0.jpg, so documents with different names never share files.
            File origin = jpeg(new File(FileUtils.getPictureDir(), name + i + ".jpg"), i);
            File crop = jpeg(new File(FileUtils.getImageDir(), "crop_" + name + i + ".jpg"), i);
            // position is pages - i, so with 3 pages the positions are 3, 2, 1. The first page
            // gets the highest position and comes first under orderDesc.
            docs.add(new Doc(null, name, createTime, pages - i, origin.getPath(), crop.getPath(), 1));
        }
        // Later tests compare pages by these entities' ids, so the same objects are returned.
        MainApplication.getInstance().getDaoSession().getDocDao().insertDocs(docs);
        return docs;
    }

    static File jpeg(File file, int shade) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        // The red channel is 40 times the shade, so each page's image differs from the others.
        new Canvas(bitmap).drawRGB(40 * shade, 90, 200);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The stored pages of a document in page order. */
    static List<Doc> stored(long createTime) {
        DocDao dao = MainApplication.getInstance().getDaoSession().getDocDao();
        // detachAll drops greenDAO's cached entities, so the query reads rows from the database
        // instead of handing back objects the app may have changed only in memory.
        dao.detachAll();
        return dao.queryBuilder().where(DocDao.Properties.createTime.eq(createTime))
                .orderDesc(DocDao.Properties.position).list();
    }

    /** Runs the main looper, a frame or two included (the list lays out on a frame). */
    static void idle() {
        // 40 ms of looper time covers a frame or two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
    }

    static View item(Activity activity, int index) {
        RecyclerView list = activity.findViewById(R.id.documents_data);
        idle();
        // The holder exists only once the entry is laid out, hence the idle just before.
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    /** Taps a list entry and builds the screen the app starts from the Intent it sent. */
    static <T extends Activity> T open(Activity from, int index, Class<T> cls) {
        UiUtils.clearPending(); // the double-tap mark is static and outlives each test's clock
        item(from, index).performClick();
        idle();
        // Only starts made by the tapped screen are looked at, and the next one must be the
        // expected class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return next;
    }

    static void clickAction(Activity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.topbar_actions)).getChildAt(index).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Drags the list entry at from onto the entry at to, as a finger does: press, hold, move, lift. */
    static void drag(Activity activity, int from, int to) {
        RecyclerView list = activity.findViewById(R.id.documents_data);
        // The centres of both entries are read before any touch, from the current layout.
        View a = item(activity, from), b = item(activity, to);
        float x0 = a.getLeft() + a.getWidth() / 2f, y0 = a.getTop() + a.getHeight() / 2f;
        // 10 px to the right of the target's centre, so the drop point is clearly on the target
        // entry.
        float x1 = b.getLeft() + b.getWidth() / 2f + 10, y1 = b.getTop() + b.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // A 700 ms hold exceeds Android's default long-press timeout of 500 ms, so the list treats
        // it as a long press before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * step / 10, y0 + (y1 - y0) * step / 10, 0));
            idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        // Gives work posted after the drop time to finish before the test reads the order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void homeSelectAllBackAndDeleteWholeDocuments() throws Exception {
        List<Doc> a = insertDoc("a", 1000L, 2);
        File gallery = jpeg(new File(MainApplication.getAppContext().getCacheDir(), "gallery.jpg"), 0);
        // The first page's origin is moved to a file outside the app's picture directory.
        a.get(0).setOriginPath(gallery.getPath());
        MainApplication.getInstance().getDaoSession().getDocDao().update(a.get(0));
        insertDoc("b", 2000L, 1);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View bottomBar = home.findViewById(R.id.docs_bottombar);

        // Action 0 changes meaning with mode: edit, then select all, then select none.
        clickAction(home, 0); // edit
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        clickAction(home, 0); // select all
        assertEquals("2", text(home, R.id.docs_bottombar_count));
        clickAction(home, 0); // again: none
        assertEquals("0", text(home, R.id.docs_bottombar_count));
        // Back leaves edit mode and hides the bar; it does not close home.
        home.onBackPressed();
        assertEquals(View.GONE, bottomBar.getVisibility());
        assertFalse(home.isFinishing());

        // Position 1 is "a" because "b", created later, is listed first; a long press selects it.
        item(home, 1).performLongClick(); // "a", the older document
        idle();
        assertEquals("1", text(home, R.id.docs_bottombar_count));
        home.findViewById(R.id.docs_bottombar_delete).performClick();
        idle();
        click(dialog(), R.id.dialog_positive);

        assertTrue(stored(1000L).isEmpty());
        for (Doc page : a) {
            assertFalse(new File(page.getCropPath()).exists());
        }
        // The page whose origin stayed in the app's directory has its origin file removed.
        assertFalse(new File(a.get(1).getOriginPath()).exists());
        // The origin outside the app's directories must survive the delete.
        assertTrue(gallery.exists());
        assertEquals(1, stored(2000L).size());
        assertEquals(View.GONE, bottomBar.getVisibility());
        // Only "b" is left in the list.
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.documents_data)).getAdapter().getItemCount());

        clickAction(home, 0); // edit, select all, delete: no documents left
        clickAction(home, 0);
        home.findViewById(R.id.docs_bottombar_delete).performClick();
        idle();
        click(dialog(), R.id.dialog_positive);
        assertTrue(stored(2000L).isEmpty());
        // Deleting the last document shows the empty background.
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_bg_layout).getVisibility());
    }

    @Test
    public void pagesDragOrderBackAndDelete() throws Exception {
        List<Doc> pages = insertDoc("a", 1000L, 3);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        NineDocChildrenActivity doc = open(home, 0, NineDocChildrenActivity.class);

        // Dragging the first page onto the third gives the order page 1, page 2, page 0.
        drag(doc, 0, 2); // the long press also enters edit mode
        List<Long> order = ids(stored(1000L));
        assertEquals(Arrays.asList(pages.get(1).getId(), pages.get(2).getId(), pages.get(0).getId()), order);
        assertEquals(View.VISIBLE, doc.findViewById(R.id.docs_bottombar).getVisibility());
        // The first back only leaves edit mode; the second closes the screen.
        doc.onBackPressed();
        assertEquals(View.GONE, doc.findViewById(R.id.docs_bottombar).getVisibility());
        assertFalse(doc.isFinishing());
        doc.onBackPressed();
        assertTrue(doc.isFinishing());

        doc = open(home, 0, NineDocChildrenActivity.class);
        // The reopened screen shows the order that was stored.
        assertEquals(order, ids(children(doc)));
        // On this screen, edit is action 2.
        clickAction(doc, 2); // edit
        // Position 2 now holds the page that was first before the drag.
        item(doc, 2).performClick(); // the page that was first
        idle();
        assertEquals("1", text(doc, R.id.docs_bottombar_count));
        doc.findViewById(R.id.docs_bottombar_delete).performClick();
        idle();
        click(dialog(), R.id.dialog_positive);

        // The remaining pages keep their dragged order, both in the database and on screen.
        assertEquals(order.subList(0, 2), ids(stored(1000L)));
        assertEquals(order.subList(0, 2), ids(children(doc)));
        assertFalse(new File(pages.get(0).getCropPath()).exists());
        assertFalse(new File(pages.get(0).getOriginPath()).exists());
        assertTrue(new File(pages.get(1).getCropPath()).exists());
    }

    @Test
    public void renameRefusesEmptyAndInvalidNamesThenRenamesEveryPage() throws Exception {
        insertDoc("a", 1000L, 2);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        NineDocChildrenActivity doc = open(main.get(), 0, NineDocChildrenActivity.class);
        TextView title = doc.findViewById(R.id.topbar_title);
        assertEquals("a", title.getText().toString());

        title.performClick();
        Dialog rename = dialog();
        EditText input = rename.findViewById(R.id.dialog_input);
        // Pairs of refused input and the toast it must show: an empty name, and a name containing
        // a slash.
        String[][] refused = {{"", doc.getString(R.string.doc_name_empty)},
                {"a/b", doc.getString(R.string.not_available_filename)}};
        for (String[] name : refused) {
            input.setText(name[0]);
            click(rename, R.id.dialog_positive);
            assertEquals(name[1], ShadowToast.getTextOfLatestToast());
            // After a refusal the dialog stays open, and no stored name changes.
            assertTrue(rename.isShowing());
            assertEquals("a", stored(1000L).get(0).getFolderName());
        }
        input.setText("Trip");
        click(rename, R.id.dialog_positive);
        assertFalse(rename.isShowing());
        assertEquals("Trip", title.getText().toString());
        // Every page of the document takes the new name.
        for (Doc page : stored(1000L)) {
            assertEquals("Trip", page.getFolderName());
        }

        clickAction(doc, 1); // share: the PDF and the share take the new name
        Intent share = null;
        // Polls for up to 10 seconds, because sharing starts only after the PDF has been written.
        for (long end = System.currentTimeMillis() + 10000; share == null && System.currentTimeMillis() < end; ) {
            idle();
            share = shadowOf(doc).getNextStartedActivity();
        }
        // The started Intent wraps the send Intent, which carries the new name as its subject.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Trip", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The PDF file is named after the new name.
        assertTrue(new File(FileUtils.getPdfDir(), "Trip.pdf").length() > 0);

        doc.finish();
        // Pausing and resuming home must bring the new name into its list.
        main.pause().resume();
        idle();
        assertEquals("Trip", text(main.get(), R.id.item_doc_name));
    }

    /**
     * Ids in list order, for comparing order only.
     */
    static List<Long> ids(List<Doc> docs) {
        List<Long> ids = new ArrayList<>();
        for (Doc doc : docs) {
            ids.add(doc.getId());
        }
        return ids;
    }

    /**
     * The page list the fragment holds in memory, as opposed to what stored() reads from the
     * database.
     */
    static List<Doc> children(NineDocChildrenActivity activity) {
        return ((NineDocsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.doc_children_content)).getChildDocs();
    }
}
