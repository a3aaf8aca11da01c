/*
 * Page-corner finder in plain Java. detect copies the bitmap's pixels on the calling thread, runs
 * findCorners on a new thread and posts the eight coordinates back through a main-looper Handler.
 * findCorners works on small row-major int and boolean arrays: it shrinks, greys, blurs,
 * thresholds and cleans a mask, labels regions, and fits the largest quadrilateral inside each
 * candidate's convex hull. toImageCorners then scales the winning quadrilateral back and orders
 * its corners.
 */
package com.dorrotra.camerascanner.smartcrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.Arrays;

/**
 * Finds the corners of a document page in a photo, in plain Java.
 *
 * The photo is shrunk to WORK_SIZE on its long side, turned grey and blurred. Otsu's threshold
 * splits it into paper (bright) and the rest (their mean greys must differ by MIN_CONTRAST); a closing fills the text in the paper and an opening
 * cuts thin bridges to bright clutter. Every bright region that does not touch all four image
 * borders (those surround the page, they are the background) and is nearly a quadrilateral (the
 * region covers at least MIN_FIT of the largest quadrilateral inside its convex hull) is a
 * candidate; the largest such quadrilateral is the page. Without one, the full image is the answer.
 */
public class SmartCropHelper {

    public interface ResultListener {
        /**
         * Eight floats in bitmap pixels: top-left, top-right, bottom-right, bottom-left (x, y).
         */
        void onResult(float[] points);
    }

    /**
     * Long side of the working image in pixels; for example, 4000 x 3000 shrinks to 320 x 240, and
     * an image with a long side of 320 or less keeps its size.
     */
    private static final int WORK_SIZE = 320;
    /**
     * A region must cover at least this share of the working image; at 320 x 240 that is 7680
     * pixels.
     */
    private static final float MIN_AREA = 0.1f;
    /**
     * Required ratio of region pixels to the area of its best quadrilateral; for example, a
     * quadrilateral of 10000 square pixels needs a region of at least 8500 pixels.
     */
    private static final float MIN_FIT = 0.85f;
    /**
     * Minimum gap between the mean grey of bright and dark pixels, on the 0-255 scale.
     */
    private static final int MIN_CONTRAST = 24;

    private final Handler handler;

    public SmartCropHelper(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Reads the pixels here, detects on a worker thread and answers on the main thread.
     */
    public void detect(Bitmap bitmap, final ResultListener listener) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] pixels = new int[width * height];
        // getPixels copies the ARGB values into the array, so the worker thread never touches the
        // Bitmap itself.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each call starts its own thread and nothing cancels it, so the listener is called once
        // for every detect.
        new Thread(() -> {
            final float[] points = findCorners(pixels, width, height);
            handler.post(() -> listener.onResult(points));
        }, "SmartCropHelper").start();
    }

    static float[] findCorners(int[] argb, int width, int height) {
        // Never enlarges: scale is capped at 1, and w and h are at least 1 even for an extreme
        // aspect ratio.
        float scale = Math.min(1f, WORK_SIZE / (float) Math.max(width, height));
        int w = Math.max(1, Math.round(width * scale));
        int h = Math.max(1, Math.round(height * scale));
        int[] gray = blur(shrinkToGray(argb, width, height, w, h), w, h, 2);

        int threshold = otsu(gray);
        boolean[] mask = new boolean[w * h];
        long brightSum = 0, darkSum = 0;
        int brightCount = 0;
        for (int i = 0; i < mask.length; i++) {
            mask[i] = gray[i] > threshold;
            if (mask[i]) {
                brightSum += gray[i];
                brightCount++;
            } else {
                darkSum += gray[i];
            }
        }
        // Bright and dark parts too alike: no page stands out from a background.
        if (brightCount == 0 || brightCount == mask.length
                || brightSum / brightCount - darkSum / (mask.length - brightCount) < MIN_CONTRAST) {
            // The means are compared as integers: for example, a bright mean of 180 and a dark
            // mean of 150 give 30, which is enough, while 170 and 150 give 20 and the full image
            // comes back. An image of one grey also ends here, because all its pixels fall on one
            // side.
            return new float[]{0, 0, width, 0, width, height, 0, height};
        }
        // The radius grows with the working size: 320 x 240 gives 320 / 100 = 3 for the closing
        // and 3 / 2 + 1 = 2 for the opening below.
        int close = Math.max(1, Math.max(w, h) / 100);
        // Dilating and then eroding (a closing) fills dark text and lines inside the paper, so the
        // page becomes one solid region.
        mask = erode(dilate(mask, w, h, close), w, h, close);
        // Eroding and then dilating (an opening) removes bright strands up to 2r pixels wide (4 at
        // radius 2), which splits the page from bright clutter it touched.
        mask = dilate(erode(mask, w, h, close / 2 + 1), w, h, close / 2 + 1);

        int[] labels = new int[w * h];
        int[] areas = label(mask, w, h, labels);
        long bestArea = 0;
        int[] best = null;
        for (int c = 1; c < areas.length; c++) {
            // Skips small regions and any region spanning all four borders; a region touching only
            // three borders can still win.
            if (areas[c] < MIN_AREA * w * h || touchesAllBorders(labels, w, h, c)) continue;
            int[] hull = hull(labels, w, h, c);
            int[] quad = largestQuad(hull);
            if (quad == null) continue;
            long quadArea = Math.abs(area2(quad)) / 2;
            // Among regions that fill their quadrilateral well enough, the largest quadrilateral
            // wins, not the largest region.
            if (quadArea > bestArea && areas[c] >= MIN_FIT * quadArea) {
                bestArea = quadArea;
                best = quad;
            }
        }
        if (best == null) {
            return new float[]{0, 0, width, 0, width, height, 0, height};
        }
        return toImageCorners(best, width / (float) w, height / (float) h, width, height);
    }

    /**
     * Average grey (0-255) of the source pixels falling in each cell of the w x h grid.
     */
    private static int[] shrinkToGray(int[] argb, int width, int height, int w, int h) {
        long[] sum = new long[w * h];
        int[] count = new int[w * h];
        for (int y = 0; y < height; y++) {
            // Source row y maps to working row y * h / height; the long arithmetic keeps the
            // product from overflowing int.
            int cy = (int) ((long) y * h / height);
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int cell = cy * w + (int) ((long) x * w / width);
                // Luma is red, green and blue weighted 299, 587 and 114 per thousand; for example,
                // pure red 255 gives 76.
                sum[cell] += (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
                count[cell]++;
            }
        }
        int[] gray = new int[w * h];
        for (int i = 0; i < gray.length; i++) {
            // Cells with no source pixel stay 0 instead of dividing by zero.
            gray[i] = count[i] == 0 ? 0 : (int) (sum[i] / count[i]);
        }
        return gray;
    }

    /**
     * Box blur of radius r, rows then columns (edges use the pixels inside the image).
     */
    private static int[] blur(int[] src, int w, int h, int r) {
        int[] tmp = new int[w * h];
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int s = 0, n = 0;
                for (int k = Math.max(0, x - r); k <= Math.min(w - 1, x + r); k++, n++) s += src[y * w + k];
                // n counts only in-image pixels, so the window shrinks near an edge; for example,
                // x = 0 with r = 2 averages 3 pixels.
                tmp[y * w + x] = s / n;
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int s = 0, n = 0;
                for (int k = Math.max(0, y - r); k <= Math.min(h - 1, y + r); k++, n++) s += tmp[k * w + x];
                out[y * w + x] = s / n;
            }
        }
        return out;
    }

    /**
     * Otsu's method: returns the level t that maximises weightBack * weightFore * (meanBack -
     * meanFore)^2, with pixels at or below t as background; every value in gray must lie in 0-255.
     */
    private static int otsu(int[] gray) {
        int[] histogram = new int[256];
        for (int g : gray) histogram[g]++;
        double sum = 0;
        for (int i = 0; i < 256; i++) sum += (double) i * histogram[i];
        long weightBack = 0;
        double sumBack = 0, best = -1;
        int level = 127;
        for (int t = 0; t < 256; t++) {
            weightBack += histogram[t];
            if (weightBack == 0) continue;
            long weightFore = gray.length - weightBack;
            // Once every pixel is background, no split is left; for an image of one grey, level
            // stays 127.
            if (weightFore == 0) break;
            sumBack += (double) t * histogram[t];
            double diff = sumBack / weightBack - (sum - sumBack) / weightFore;
            double between = (double) weightBack * weightFore * diff * diff;
            if (between > best) {
                best = between;
                level = t;
            }
        }
        return level;
    }

    private static boolean[] dilate(boolean[] mask, int w, int h, int r) {
        return morph(mask, w, h, r, true);
    }

    private static boolean[] erode(boolean[] mask, int w, int h, int r) {
        return morph(mask, w, h, r, false);
    }

    /**
     * Square structuring element of radius r, rows then columns: dilation sets a pixel when any
     * pixel in reach is set, erosion keeps it only when all in-image pixels in reach are set.
     */
    private static boolean[] morph(boolean[] mask, int w, int h, int r, boolean dilate) {
        boolean[] tmp = new boolean[w * h];
        boolean[] out = new boolean[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean v = !dilate;
                for (int k = Math.max(0, x - r); k <= Math.min(w - 1, x + r); k++) {
                    if (mask[y * w + k] == dilate) {
                        v = dilate;
                        break;
                    }
                }
                // The row pass writes tmp and the column pass reads it; together they give the
                // full (2r+1) x (2r+1) square.
                tmp[y * w + x] = v;
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean v = !dilate;
                for (int k = Math.max(0, y - r); k <= Math.min(h - 1, y + r); k++) {
                    if (tmp[k * w + x] == dilate) {
                        v = dilate;
                        break;
                    }
                }
                out[y * w + x] = v;
            }
        }
        return out;
    }

    /**
     * 4-connected components of the set pixels, labelled from 1; returns the area of each label.
     */
    private static int[] label(boolean[] mask, int w, int h, int[] labels) {
        // Starts with room for 15 labels and doubles when full; index 0 is never used.
        int[] areas = new int[16];
        int[] queue = new int[w * h];
        int next = 1;
        for (int start = 0; start < mask.length; start++) {
            if (!mask[start] || labels[start] != 0) continue;
            if (next == areas.length) areas = Arrays.copyOf(areas, areas.length * 2);
            int head = 0, tail = 0;
            queue[tail++] = start;
            labels[start] = next;
            while (head < tail) {
                int p = queue[head++];
                int x = p % w, y = p / w;
                if (x > 0 && mask[p - 1] && labels[p - 1] == 0) { labels[p - 1] = next; queue[tail++] = p - 1; }
                if (x < w - 1 && mask[p + 1] && labels[p + 1] == 0) { labels[p + 1] = next; queue[tail++] = p + 1; }
                if (y > 0 && mask[p - w] && labels[p - w] == 0) { labels[p - w] = next; queue[tail++] = p - w; }
                if (y < h - 1 && mask[p + w] && labels[p + w] == 0) { labels[p + w] = next; queue[tail++] = p + w; }
            }
            // tail counts every pixel queued for this component, and each pixel is queued once, so
            // tail is the area.
            areas[next++] = tail;
        }
        return Arrays.copyOf(areas, next);
    }

    /**
     * Component c is the background only if it has a pixel on each of the top, bottom, left and
     * right image edges.
     */
    private static boolean touchesAllBorders(int[] labels, int w, int h, int c) {
        boolean top = false, bottom = false, left = false, right = false;
        for (int x = 0; x < w; x++) {
            top |= labels[x] == c;
            bottom |= labels[(h - 1) * w + x] == c;
        }
        for (int y = 0; y < h; y++) {
            left |= labels[y * w] == c;
            right |= labels[y * w + w - 1] == c;
        }
        return top && bottom && left && right;
    }

    /**
     * Convex hull (counter-clockwise in x-right, y-down terms of the cross product) of the pixel
     * squares of component c, as x,y pairs of pixel-corner coordinates.
     */
    private static int[] hull(int[] labels, int w, int h, int c) {
        // Each row adds at most four points, the outer corners of its leftmost and rightmost
        // pixels; points between them cannot be hull vertices.
        int[] pts = new int[h * 8];
        int n = 0;
        for (int y = 0; y < h; y++) {
            int left = -1, right = -1;
            for (int x = 0; x < w; x++) {
                if (labels[y * w + x] == c) {
                    if (left < 0) left = x;
                    right = x;
                }
            }
            if (left < 0) continue;
            // A pixel at column x covers x to x + 1, so the right corners use right + 1; for
            // example, pixels 5 to 9 on row 2 give (5,2), (5,3), (10,2) and (10,3).
            int[] row = {left, y, left, y + 1, right + 1, y, right + 1, y + 1};
            System.arraycopy(row, 0, pts, n * 2, 8);
            n += 4;
        }
        // sort by x, then y
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) order[i] = i;
        final int[] p = pts;
        Arrays.sort(order, (a, b) -> p[a * 2] != p[b * 2] ? p[a * 2] - p[b * 2] : p[a * 2 + 1] - p[b * 2 + 1]);
        int[] hull = new int[(2 * n + 1) * 2];
        int k = 0;
        // Pass 0 walks the sorted points forwards and pass 1 backwards, each building one half of
        // the hull; lower marks where the current half starts, so popping never eats into the
        // other half.
        for (int pass = 0; pass < 2; pass++) {
            int lower = k;
            for (int i = 0; i < n; i++) {
                int idx = order[pass == 0 ? i : n - 1 - i];
                int x = p[idx * 2], y = p[idx * 2 + 1];
                while (k >= lower + 2 && cross(hull, k - 2, k - 1, x, y) <= 0) k--;
                // The loop above pops points that make no strict turn (cross <= 0), so collinear
                // points are dropped.
                hull[k * 2] = x;
                hull[k * 2 + 1] = y;
                k++;
            }
            k--;
        }
        return Arrays.copyOf(hull, Math.max(0, k) * 2);
    }

    private static long cross(int[] pts, int a, int b, int x, int y) {
        long ax = pts[a * 2], ay = pts[a * 2 + 1];
        long bx = pts[b * 2], by = pts[b * 2 + 1];
        return (bx - ax) * (y - ay) - (by - ay) * (x - ax);
    }

    /**
     * The quadrilateral of largest area with its corners among the hull vertices, in hull order:
     * for every diagonal (i, k) the farthest vertex on each side.
     */
    private static int[] largestQuad(int[] hull) {
        int n = hull.length / 2;
        if (n < 3) return null;
        if (n == 3) {
            // A triangular hull becomes a quadrilateral with its last vertex repeated, whose area
            // equals the triangle's.
            return new int[]{hull[0], hull[1], hull[2], hull[3], hull[4], hull[5], hull[4], hull[5]};
        }
        long best = -1;
        int[] quad = null;
        for (int i = 0; i < n; i++) {
            for (int k = i + 2; k < n; k++) {
                long left = -1, right = -1;
                int bj = -1, bl = -1;
                for (int j = i + 1; j < k; j++) {
                    // Each triangle on the diagonal gives twice its area, so left + right is twice
                    // the quadrilateral's area.
                    long a = Math.abs(triangle2(hull, i, j, k));
                    if (a > left) { left = a; bj = j; }
                }
                // The far side runs from k + 1 round to i - 1 by taking l modulo n; for i = 0 and
                // k = n - 1 it is empty and bl stays -1.
                for (int l = k + 1; l < n + i; l++) {
                    long a = Math.abs(triangle2(hull, k, l % n, i));
                    if (a > right) { right = a; bl = l % n; }
                }
                // Skips diagonals that are really hull edges (nothing lies beyond them) and any
                // diagonal not beating the best so far.
                if (bl < 0 || left + right <= best) continue;
                best = left + right;
                // The corners stay in hull order i, bj, k, bl, so the quadrilateral never crosses
                // itself.
                quad = new int[]{hull[i * 2], hull[i * 2 + 1], hull[bj * 2], hull[bj * 2 + 1],
                        hull[k * 2], hull[k * 2 + 1], hull[bl * 2], hull[bl * 2 + 1]};
            }
        }
        return quad;
    }

    private static long triangle2(int[] pts, int a, int b, int c) {
        return ((long) pts[b * 2] - pts[a * 2]) * ((long) pts[c * 2 + 1] - pts[a * 2 + 1])
                - ((long) pts[b * 2 + 1] - pts[a * 2 + 1]) * ((long) pts[c * 2] - pts[a * 2]);
    }

    /**
     * Twice the signed area of a quadrilateral given as x,y pairs (shoelace).
     */
    private static long area2(int[] quad) {
        long s = 0;
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            // For example, the unit square (0,0), (1,0), (1,1), (0,1) sums to 2; a positive sum is
            // clockwise on a y-down screen.
            s += (long) quad[i * 2] * quad[j * 2 + 1] - (long) quad[j * 2] * quad[i * 2 + 1];
        }
        return s;
    }

    /**
     * Scales the corners to the bitmap, orders them clockwise on screen (y down) and starts at the
     * top-left one (smallest x + y): top-left, top-right, bottom-right, bottom-left.
     */
    private static float[] toImageCorners(int[] quad, float sx, float sy, int width, int height) {
        // A negative sum means the corners run anticlockwise on screen; swapping the second and
        // fourth corners reverses the direction and keeps the first.
        if (area2(quad) < 0) {
            quad = new int[]{quad[0], quad[1], quad[6], quad[7], quad[4], quad[5], quad[2], quad[3]};
        }
        int first = 0;
        for (int i = 1; i < 4; i++) {
            if (quad[i * 2] + quad[i * 2 + 1] < quad[first * 2] + quad[first * 2 + 1]) first = i;
        }
        float[] points = new float[8];
        for (int i = 0; i < 4; i++) {
            int q = (first + i) % 4;
            // The clamp keeps float rounding from putting a corner past the bitmap edge; for
            // example, corner 320 times 12.5 gives exactly 4000, the width.
            points[i * 2] = Math.min(width, quad[q * 2] * sx);
            points[i * 2 + 1] = Math.min(height, quad[q * 2 + 1] * sy);
        }
        return points;
    }
}
