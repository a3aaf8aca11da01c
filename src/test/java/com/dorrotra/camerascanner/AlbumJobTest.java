package com.dorrotra.camerascanner;

import static com.dorrotra.camerascanner.DocsJobTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.docs.NineDocChildrenActivity;
import com.dorrotra.camerascanner.stubs.MediaStoreProvider;
import com.dorrotra.camerascanner.ui.MainActivity;
import com.dorrotra.camerascanner.ui.NineAlbumSelectActivity;
import com.dorrotra.camerascanner.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The photo picker job, over the media store stand-in that the test registers as the host would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumJobTest {
    MediaStoreProvider media;

    @Before
    public void mediaStore() {
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @After
    public void closeMediaStore() {
        media.db.close();
    }

    /** A photo file on external storage and its media store row. */
    static File photo(String folder, String name, long time) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        DocsJobTest.jpeg(file, (int) (time % 5));
        file.setLastModified(time);
        ContentValues row = new ContentValues();
        row.put(Media.DATA, file.getPath());
        row.put(Media.MIME_TYPE, "image/jpeg");
        row.put(Media.DATE_TAKEN, time);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    static MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return home;
    }

    static void await(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            idle();
        }
    }

    /** Taps the button that opens the picker; answers its storage permission request, if it asks. */
    static ActivityController<NineAlbumSelectActivity> pick(Activity from, int button, boolean grant) throws Exception {
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<NineAlbumSelectActivity> picker = Robolectric.buildActivity(NineAlbumSelectActivity.class, intent).setup();
        if (shadowOf(picker.get()).getLastRequestedPermission() != null) {
            String[] asked = shadowOf(picker.get()).getLastRequestedPermission().requestedPermissions;
            shadowOf(picker.get()).getNextStartedActivity(); // the permission dialog
            picker.pause();
            int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            picker.get().onRequestPermissionsResult(1, asked, new int[]{answer, answer});
            picker.resume();
        }
        if (grant) await(() -> shown(picker.get()));
        return picker;
    }

    /** Every photo shows its badge or ring. */
    static boolean shown(Activity picker) {
        int count = grid(picker).getAdapter().getItemCount();
        return count > 0 && badges(picker).length() == count;
    }

    static RecyclerView grid(Activity picker) {
        return picker.findViewById(R.id.album_gallery);
    }

    /** One character per photo: its order badge, or "o" for the empty ring. */
    static String badges(Activity picker) {
        idle();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < grid(picker).getChildCount(); i++) {
            View cell = grid(picker).getChildAt(i);
            TextView order = cell.findViewById(R.id.item_album_photo_select);
            boolean ring = cell.findViewById(R.id.item_album_photo_unselect).getVisibility() == View.VISIBLE;
            shown.append(order.getVisibility() == View.VISIBLE ? order.getText() : ring ? "o" : "");
        }
        return shown.toString();
    }

    static void tap(Activity picker, int index) throws Exception {
        int count = badges(picker).length();
        grid(picker).findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.item_album_photo_image_view).performClick();
        await(() -> badges(picker).length() == count);
    }

    static void spinner(Activity picker, int index) throws Exception {
        picker.findViewById(R.id.topbar_title).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(index, 0);
        await(() -> shown(picker));
    }

    static List<String> origins(List<Doc> docs) {
        return docs.stream().map(Doc::getOriginPath).collect(Collectors.toList());
    }

    /** The job: home, pick photos in two albums, OK; the new document opens with one page per photo. */
    @Test
    public void importFromHomeOpensTheNewDocument() throws Exception {
        File shot = photo("Pictures/Screenshots", "s.jpg", 5_000_000L);
        File c1 = photo("DCIM/Camera", "c1.jpg", 1_000_000L);
        photo("DCIM/Camera", "c2.jpg", 2_000_000L);
        MainActivity home = home();
        NineAlbumSelectActivity picker = pick(home, R.id.main_album, true).get();

        assertEquals("Camera", DocsJobTest.text(picker, R.id.topbar_title)); // Camera first, newest file first
        assertEquals("oo", badges(picker));
        spinner(picker, 1);
        assertEquals("Screenshots", DocsJobTest.text(picker, R.id.topbar_title));
        tap(picker, 0);
        assertEquals("1", badges(picker));
        spinner(picker, 0);
        tap(picker, 1);
        assertEquals("o2", badges(picker));
        DocsJobTest.clickAction(picker, 0); // OK
        await(picker::isFinishing);

        Intent open = shadowOf(picker).getNextStartedActivity();
        assertEquals(NineDocChildrenActivity.class.getName(), open.getComponent().getClassName());
        NineDocChildrenActivity doc = Robolectric.buildActivity(NineDocChildrenActivity.class, open).setup().get();
        idle();
        assertTrue(DocsJobTest.text(doc, R.id.topbar_title).startsWith("doc "));
        List<Doc> pages = DocsJobTest.children(doc);
        assertEquals(List.of(shot.getPath(), c1.getPath()), origins(pages));
        for (Doc page : pages) {
            File copy = new File(page.getCropPath());
            assertEquals(FileUtils.getImageDir(), copy.getParentFile());
            assertEquals(60, BitmapFactory.decodeFile(copy.getPath()).getWidth());
        }
        assertTrue(shot.exists() && c1.exists());
    }

    /** Orders renumber on deselect and outlive a reload; OK adds the pages to the open document. */
    @Test
    public void selectionOrderSurvivesReloadAndPagesGoToTheOpenDocument() throws Exception {
        List<Doc> old = DocsJobTest.insertDoc("trip", 1000L, 1);
        List<File> files = new ArrayList<>();
        for (int i = 4; i > 0; i--) {
            files.add(photo("DCIM/Camera", "c" + i + ".jpg", i * 1_000_000L)); // c4 shows first
        }
        MainActivity home = home();
        NineDocChildrenActivity doc = DocsJobTest.open(home, 0, NineDocChildrenActivity.class);
        ActivityController<NineAlbumSelectActivity> controller = pick(doc, R.id.doc_children_album, true);
        NineAlbumSelectActivity picker = controller.get();

        tap(picker, 2);
        tap(picker, 0);
        tap(picker, 3);
        assertEquals("2o13", badges(picker));
        tap(picker, 2);
        assertEquals("1oo2", badges(picker));
        controller.pause().resume(); // reloads the albums: new photo objects
        await(() -> badges(picker).equals("1oo2"));
        tap(picker, 0);
        tap(picker, 1);
        assertEquals("o2o1", badges(picker));
        DocsJobTest.clickAction(picker, 0); // OK
        await(picker::isFinishing);

        assertNull(shadowOf(picker).getNextStartedActivity());
        List<Doc> pages = DocsJobTest.stored(1000L);
        assertEquals(List.of(files.get(3).getPath(), files.get(1).getPath(), old.get(0).getOriginPath()), origins(pages));
        assertEquals("trip", pages.get(0).getFolderName());
        assertFalse(pages.get(0).getCropPath().equals(pages.get(1).getCropPath()));
    }

    /** No photo picked, a photo that cannot be read, a refused permission. */
    @Test
    public void nothingToImportAndPermissionRefused() throws Exception {
        File broken = photo("DCIM/Camera", "broken.jpg", 1_000_000L);
        MainActivity home = home();
        NineAlbumSelectActivity refused = pick(home, R.id.main_album, false).get();
        assertEquals(home.getString(R.string.permission_deny), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        NineAlbumSelectActivity picker = pick(home, R.id.main_album, true).get();
        DocsJobTest.clickAction(picker, 0); // OK
        assertEquals(home.getString(R.string.no_img_selected), ShadowToast.getTextOfLatestToast());

        tap(picker, 0);
        broken.delete(); // gone before OK
        DocsJobTest.clickAction(picker, 0); // OK
        await(() -> home.getString(R.string.save_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DocsJobTest.dialog().isShowing());
        assertFalse(picker.isFinishing());
        assertEquals(0, MainApplication.getInstance().getDaoSession().getDocDao().count());
    }

    /** Auto-enhance sends each photo through the auto filter (FilterPrefab.autoFilterPath); unticked, it does not. */
    @Test
    public void autoEnhanceRunsTheAutoFilterUnchecksToPlainImport() throws Exception {
        File photo = photo("DCIM/Camera", "c.jpg", 1_000_000L);
        MainActivity home = home();
        for (boolean enhance : new boolean[] {true, false}) {
            ShadowLog.clear();
            NineAlbumSelectActivity picker = pick(home, R.id.main_album, true).get();
            tap(picker, 0);
            picker.findViewById(R.id.album_select_crop).performClick();
            if (!enhance) picker.findViewById(R.id.album_select_crop).performClick();
            DocsJobTest.clickAction(picker, 0); // OK
            await(picker::isFinishing);
            boolean filtered = ShadowLog.getLogsForTag("NineFilterPrefab").stream()
                    .anyMatch(log -> log.msg.equals("autoFilter:" + photo.getPath()));
            assertEquals(enhance, filtered);
            Doc page = DocsJobTest.children(Robolectric.buildActivity(NineDocChildrenActivity.class,
                    shadowOf(picker).getNextStartedActivity()).setup().get()).get(0);
            assertEquals(60, BitmapFactory.decodeFile(page.getCropPath()).getWidth());
        }
        assertEquals(2, MainApplication.getInstance().getDaoSession().getDocDao().count());
    }
}
