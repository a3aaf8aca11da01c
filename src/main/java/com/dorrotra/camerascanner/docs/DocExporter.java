/*
 * share builds the PDF through PdfConfig and sends it only on success, so a failed PDF offers
 * nothing. The listener, if set, hears the outcome either way.
 */
package com.dorrotra.camerascanner.docs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorrotra.camerascanner.pdf.PdfConfig;
import com.dorrotra.camerascanner.pdf.PdfCreateTask;
import com.dorrotra.camerascanner.pdf.PdfGenerator;
import com.dorrotra.camerascanner.prefs.Prefs;

import java.io.File;
import java.util.List;

/**
 * Shares pages as one PDF: writes the PDF of the given images, then offers it to other apps
 * through an ACTION_SEND chooser. The listener hears whether the share sheet was started.
 */
public class DocExporter {

    public interface Listener {
        void onResult(boolean success);
    }

    private final Context context;
    private final Listener listener;

    public DocExporter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void share(List<String> paths, String name) {
        // The PDF takes the document name plus .pdf as its file name, and name also becomes the
        // share subject.
        PdfConfig.execute(new PdfCreateTask(paths, name + ".pdf", new PdfGenerator.Listener() {
            @Override
            public void onResult(boolean succeed, String path) {
                if (succeed) {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("application/pdf");
                    // Other apps receive a content URI from PdfConfig rather than the file path.
                    // The read-grant flag added below lets the chosen app open it.
                    send.putExtra(Intent.EXTRA_STREAM, PdfConfig.getContentUri(context, new File(path)));
                    send.putExtra(Intent.EXTRA_SUBJECT, name);
                    send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(send, null);
                    if (!(context instanceof Activity)) {
                        // Starting an activity from a non-Activity context needs
                        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(chooser);
                    // The flag is recorded once the chooser has started, not when the user
                    // actually picks an app.
                    Prefs.getInstance().putBoolean("is_shared", true);
                }
                if (listener != null) {
                    listener.onResult(succeed);
                }
            }
        }));
    }
}
