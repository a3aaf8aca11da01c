// Replacement for the app's extended decode result (com.google.zxing.ScanResult, from the zxing
// Android app pieces, not served). zxing core's Result is final, so this one holds a real Result and
// adds what the app reads: whether the code was read from a photo, and the saved barcode image.
package com.google.zxing;

public class ScanResult {

    private final Result result;
    private final boolean fromPhoto;
    private final String imagePath;

    /** A result for a payload text alone (no image, format unknown), e.g. to parse it again. */
    public ScanResult(String text) {
        this(new Result(text, null, null, null), false, null);
    }

    public ScanResult(Result result, boolean fromPhoto, String imagePath) {
        this.result = result;
        this.fromPhoto = fromPhoto;
        this.imagePath = imagePath;
    }

    /** The zxing core result, e.g. for ResultParser.parseResult. */
    public Result getResult() {
        return result;
    }

    /** Whether the code was read from a photo rather than from the live camera. */
    public boolean isFromPhoto() {
        return fromPhoto;
    }

    /** Path of the saved barcode image, or null. */
    public String getImagePath() {
        return imagePath;
    }

    /** The barcode format, or null when unknown. */
    public BarcodeFormat getBarcodeFormat() {
        return result.getBarcodeFormat();
    }

    /** The payload text. */
    public String getText() {
        return result.getText();
    }

    /** When the code was decoded, in ms since the epoch. */
    public long getTimestamp() {
        return result.getTimestamp();
    }
}
