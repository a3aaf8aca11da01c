/*
 * A Runnable that writes one PDF on the executor thread through PdfGenerator, then posts to the
 * main looper, where it first tells PdfConfig it has finished and then informs the listener.
 */
package com.dorrotra.camerascanner.pdf;

import android.os.Handler;
import android.os.Looper;

import com.dorrotra.camerascanner.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes one PDF (a page per image, in order) named fileName into the app's pdf dir, with the page
 * size and margin chosen in PdfConfig. Run it through PdfConfig.execute. The listener hears the
 * result on the main thread, unless the task was cancelled.
 */
public class PdfCreateTask implements Runnable {

    private final List<String> imgPaths;
    private final String fileName;
    private final PdfGenerator.Listener listener;
    /**
     * The field is volatile because cancel is called from a different thread than run.
     */
    private volatile boolean cancelled = false;

    public PdfCreateTask(List<String> imgPaths, String fileName, PdfGenerator.Listener listener) {
        // The list is copied so that changes to the caller's list after queuing do not affect the
        // pages written.
        this.imgPaths = new ArrayList<>(imgPaths);
        this.fileName = fileName;
        this.listener = listener;
    }

    void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        final File output = new File(FileUtils.getPdfDir(), fileName);
        // Page size and margin are read when the task runs, not when it is made, so a setting
        // changed while the task is queued still applies; a task cancelled before it starts skips
        // writing and counts as failed.
        final boolean succeed = !cancelled && new PdfGenerator(PdfConfig.getPageSize().rect,
                PdfConfig.getPageMargin().value).generate(imgPaths, output);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This runs even for cancelled tasks, so PdfConfig drops every task that reaches
                // this point.
                PdfConfig.onTaskFinished(PdfCreateTask.this);
                if (cancelled || listener == null) return;
                // On failure the path still names the output file, although PdfGenerator has
                // already deleted it.
                listener.onResult(succeed, output.getAbsolutePath());
            }
        });
    }
}
