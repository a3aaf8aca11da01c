/*
 * Turns a list of image files into a PDF with OpenPDF. generate binds a Document to a PdfWriter on
 * a file stream, adds each image on its own page and closes the document; on any exception it
 * logs, closes the stream and deletes the partial file. Listener is the result callback that
 * PdfCreateTask passes through.
 */
package com.dorrotra.camerascanner.pdf;

import com.dorrotra.camerascanner.util.BitmapUtils;
import com.dorrotra.camerascanner.util.Logger;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Writes images into a PDF with OpenPDF: one page per image, in list order. Each image keeps its
 * aspect ratio, is turned upright by its EXIF orientation, fits inside the margins and is centred.
 */
public class PdfGenerator {

    public interface Listener {
        void onResult(boolean succeed, String path);
    }

    private static final String tag = "PdfGenerator";

    private final Rectangle pageSize;
    /**
     * The same margin applies to all four sides, in PDF points.
     */
    private final float margin;

    public PdfGenerator(Rectangle pageSize, float margin) {
        this.pageSize = pageSize;
        this.margin = margin;
    }

    /**
     * Returns false, leaving no file behind, when an image cannot be read, writing fails or the
     * thread is interrupted.
     */
    public boolean generate(List<String> imagePaths, File output) {
        // Null or empty input writes nothing, creates no file and counts as a failure.
        if (imagePaths == null || imagePaths.isEmpty()) return false;
        File dir = output.getParentFile();
        // If the directory still cannot be made, opening the stream below throws and the method
        // returns false.
        if (dir != null && !dir.exists()) dir.mkdirs();
        boolean ok = false;
        Document document = new Document(pageSize, margin, margin, margin, margin);
        OutputStream out = null;
        try {
            out = new FileOutputStream(output);
            PdfWriter.getInstance(document, out);
            document.open();
            for (String path : imagePaths) {
                // Checked once per image, so the interrupt sent by PdfConfig.cancelAll stops the
                // write at the next page; the exception lands in the catch and the file is
                // deleted.
                if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
                Image image = Image.getInstance(path);
                int degrees = BitmapUtils.getExifOrientation(path);
                if (degrees != 0) {
                    // PDF turns counter-clockwise, EXIF gives the clockwise turn.
                    image.setRotationDegrees(360 - degrees);
                }
                // The image keeps its aspect ratio and fits the area inside the margins; for
                // example, A4 (595 x 842 points) with margin 20 leaves 555 x 802.
                image.scaleToFit(pageSize.getWidth() - 2 * margin, pageSize.getHeight() - 2 * margin);
                // Centring the fitted image leaves at least the margin on every side.
                image.setAbsolutePosition((pageSize.getWidth() - image.getScaledWidth()) / 2,
                        (pageSize.getHeight() - image.getScaledHeight()) / 2);
                document.newPage();
                document.add(image);
            }
            // Writes the file end and closes the stream.
            document.close();
            ok = true;
        } catch (Exception e) {
            Logger.error(tag, "pdf write failed: " + output, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Any exception thrown before ok was set leads here and removes the partial file.
        if (!ok) output.delete();
        return ok;
    }
}
