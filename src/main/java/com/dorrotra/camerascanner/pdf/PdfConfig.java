/*
 * Holds the PDF page-size and margin choices and runs PDF writing. The getters read a stored index
 * from Prefs and map it into a fixed list, falling back to entry 0 when the index is out of range;
 * PdfCreateTask reads these values when it runs. execute queues tasks on one shared single-thread
 * executor and tracks them so cancelAll can stop them, and each task reports back through
 * onTaskFinished on the main thread. open and getContentUri hand a finished file to a viewer app
 * through the app's FileProvider.
 */
package com.dorrotra.camerascanner.pdf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.dorrotra.camerascanner.prefs.Prefs;
import com.lowagie.text.Rectangle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * PDF settings and the queue that writes PDFs. The chosen page size and margin are kept in Prefs
 * as indexes into the two lists below; the first entry of each list is the default.
 */
public class PdfConfig {

    /**
     * These keys store list indexes, not sizes, so reordering the lists changes what a stored
     * index means.
     */
    private static final String KEY_PAGE_SIZE = "pdf_page_size";
    private static final String KEY_PAGE_MARGIN = "pdf_page_margin";

    public static class PageSize {
        public final String label;
        public final Rectangle rect;

        PageSize(String label, Rectangle rect) {
            this.label = label;
            this.rect = rect;
        }
    }

    public static class PageMargin {
        /** Margin on every side of the page, in points (1/72 inch). */
        public final int value;

        PageMargin(int value) {
            this.value = value;
        }
    }

    /**
     * Stored indexes point into this list, and index 0 (A4) is the fallback.
     */
    private static final List<PageSize> PAGE_SIZES = Arrays.asList(
            new PageSize("A4", com.lowagie.text.PageSize.A4),
            new PageSize("A3", com.lowagie.text.PageSize.A3),
            new PageSize("A5", com.lowagie.text.PageSize.A5),
            new PageSize("B5", com.lowagie.text.PageSize.B5),
            new PageSize("Letter", com.lowagie.text.PageSize.LETTER),
            new PageSize("Legal", com.lowagie.text.PageSize.LEGAL));

    /**
     * Values are in points; index 0 means no margin, and 40 points is about 0.56 inch.
     */
    private static final List<PageMargin> PAGE_MARGINS = Arrays.asList(
            new PageMargin(0), new PageMargin(10), new PageMargin(20), new PageMargin(30), new PageMargin(40));

    /**
     * With one worker thread, queued PDFs are written strictly one after another in submit order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds tasks not yet reported finished; the class lock guards this list together with
     * futures.
     */
    private static final List<PdfCreateTask> tasks = new ArrayList<>();
    private static final List<Future<?>> futures = new ArrayList<>();

    public static List<PageSize> getPageSizes() {
        return PAGE_SIZES;
    }

    public static PageSize getPageSize() {
        int index = Prefs.getInstance().getInt(KEY_PAGE_SIZE, 0);
        // A stored index outside the list, such as 9 with six sizes, falls back to A4 instead of
        // throwing.
        return PAGE_SIZES.get(index >= 0 && index < PAGE_SIZES.size() ? index : 0);
    }

    public static void setPageSize(int index) {
        // The index is stored unchecked; getPageSize guards it when reading.
        Prefs.getInstance().putInt(KEY_PAGE_SIZE, index);
    }

    public static List<PageMargin> getPageMargins() {
        return PAGE_MARGINS;
    }

    public static PageMargin getPageMargin() {
        int index = Prefs.getInstance().getInt(KEY_PAGE_MARGIN, 0);
        return PAGE_MARGINS.get(index >= 0 && index < PAGE_MARGINS.size() ? index : 0);
    }

    public static void setPageMargin(int index) {
        Prefs.getInstance().putInt(KEY_PAGE_MARGIN, index);
    }

    /**
     * Queues the task; tasks run one at a time, in the order given.
     */
    public static synchronized void execute(PdfCreateTask task) {
        // Drops handles of finished or cancelled tasks so the list does not grow with every PDF.
        Iterator<Future<?>> it = futures.iterator();
        while (it.hasNext()) {
            if (it.next().isDone()) it.remove();
        }
        tasks.add(task);
        futures.add(executor.submit(task));
    }

    /**
     * Cancels every queued or running task. A cancelled task stops writing and never reports.
     */
    public static synchronized void cancelAll() {
        for (PdfCreateTask task : tasks) {
            task.cancel();
        }
        for (Future<?> future : futures) {
            // Passing true interrupts the running task, which PdfGenerator checks between images;
            // queued tasks are removed before they start.
            future.cancel(true);
        }
        // A cancelled task that never ran never calls onTaskFinished, so clearing here is what
        // drops it.
        tasks.clear();
        futures.clear();
    }

    static synchronized void onTaskFinished(PdfCreateTask task) {
        tasks.remove(task);
    }

    /**
     * Opens the PDF at path in a viewer app.
     */
    public static void open(Context context, String path) {
        if (context == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getContentUri(context, new File(path)), "application/pdf");
        // Without this flag the viewer app cannot read the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            // Android needs a new task to start an activity from a context that is not an
            // Activity, and throws otherwise.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no installed app handles PDFs, this throws ActivityNotFoundException, which is not
        // caught here.
        context.startActivity(intent);
    }

    /**
     * A content Uri that other apps may read (with the grant flag) for one of the app's own files.
     */
    public static Uri getContentUri(Context context, File file) {
        // The authority must match the FileProvider declared for the app; getUriForFile throws
        // IllegalArgumentException for a file outside its configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
