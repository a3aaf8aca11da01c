/*
 * Runs every query on the calling thread through the DocDao of the application's session and
 * passes the results to the view. Top-level entries stand for whole documents, so deleting one
 * expands to all of its pages. File removal is limited to the app's picture, image and temp dirs.
 */
package com.dorrotra.camerascanner.docs;

import android.text.TextUtils;

import com.dorrotra.camerascanner.MainApplication;
import com.dorrotra.camerascanner.comom.AdDoc;
import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.db.DocDao;
import com.dorrotra.camerascanner.util.FileUtils;
import com.dorrotra.camerascanner.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter of NineDocsFragment over DocDao. A document is the set of pages sharing one
 * createTime; its pages are ordered by position, highest first.
 */
public class DocsController implements DocsContract.DocsPresenter {
    private static final String tag = "DocsController";
    private final DocsContract.DocsView view;

    public DocsController(NineDocsFragment view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    private static DocDao getDao() {
        return MainApplication.getInstance().getDaoSession().getDocDao();
    }

    /**
     * Newest document first; each document is shown by its first page.
     */
    @Override
    public void loadDocs() {
        // Sorted by createTime and then by position, both descending, so a document's
        // highest-position page comes first.
        List<Doc> pages = getDao().queryBuilder()
                .orderDesc(DocDao.Properties.createTime, DocDao.Properties.position)
                .list();
        Map<Long, Doc> firstPages = new LinkedHashMap<>();
        for (Doc page : pages) {
            // Keeps the first page seen for each createTime, and the LinkedHashMap preserves
            // newest-first order. Example: pages (t2, 5), (t2, 3), (t1, 7) give [(t2, 5), (t1,
            // 7)].
            if (!firstPages.containsKey(page.getCreateTime())) {
                firstPages.put(page.getCreateTime(), page);
            }
        }
        view.onDocsLoaded(new ArrayList<>(firstPages.values()));
    }

    @Override
    public void loadChildren(Doc parent) {
        // A null parent gives an empty list instead of an error.
        view.onDocsLoaded(parent == null ? new ArrayList<Doc>() : queryPages(parent.getCreateTime()));
    }

    private static List<Doc> queryPages(long createTime) {
        return getDao().queryBuilder()
                .where(DocDao.Properties.createTime.eq(createTime))
                .orderDesc(DocDao.Properties.position)
                .list();
    }

    @Override
    public void deleteDocs(boolean children, List<Doc> docs) {
        List<Doc> pages = new ArrayList<>();
        for (Doc doc : docs) {
            if (doc instanceof AdDoc) continue;
            if (children) {
                pages.add(doc);
            } else {
                // A top-level entry is only the document's first page, so all pages sharing its
                // createTime are fetched from the database.
                pages.addAll(queryPages(doc.getCreateTime()));
            }
        }
        deletePages(pages);
        view.onDocsDeleted(docs);
    }

    /**
     * Removes the stored rows of these pages and the image files the app made for them. Files
     * outside the app's own dirs (such as a gallery photo a page was imported from) are kept.
     */
    public static void deletePages(List<Doc> pages) {
        List<Doc> stored = new ArrayList<>();
        for (Doc page : pages) {
            if (page == null || page instanceof AdDoc) continue;
            // Pages without an id were never stored: their files are still removed, but they have
            // no row to delete.
            if (page.getId() != null) {
                stored.add(page);
            }
            deleteOwnFile(page.getOriginPath());
            deleteOwnFile(page.getCropPath());
            deleteOwnFile(page.tempPath);
        }
        getDao().deleteInTx(stored);
    }

    private static void deleteOwnFile(String path) {
        if (TextUtils.isEmpty(path)) return;
        File file = new File(path);
        // The three dirs are checked in turn, and a path in none of them is left on disk.
        if (isInDir(file, FileUtils.getPictureDir()) || isInDir(file, FileUtils.getImageDir())
                || isInDir(file, FileUtils.getTempDir())) {
            if (file.exists() && !file.delete()) {
                // A failed file delete is only logged, and the row is still removed.
                Logger.warn(tag, "could not delete " + path);
            }
        }
    }

    private static boolean isInDir(File file, File dir) {
        try {
            // Canonical paths resolve .. and links. The trailing separator stops /x/img from
            // matching a sibling such as /x/img2.
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            // If either path cannot be resolved, the file counts as outside the dir and is kept.
            return false;
        }
    }

    /**
     * The pages keep the positions they already hold, handed out again in list order (highest
     * first), so pages added later still sort as before.
     */
    @Override
    public void updateOrder(List<Doc> docs) {
        List<Doc> pages = new ArrayList<>();
        List<Long> positions = new ArrayList<>();
        for (Doc doc : docs) {
            if (doc instanceof AdDoc || doc.getId() == null) continue;
            pages.add(doc);
            positions.add(doc.getPosition());
        }
        // positions is sorted highest first while pages stays in list order, so the top list item
        // gets the highest position.
        Collections.sort(positions, Collections.reverseOrder());
        long next = Long.MAX_VALUE;
        for (int i = 0; i < pages.size(); i++) {
            // Equal positions (pages stored without one) are spread so the order holds.
            next = Math.min(positions.get(i), next - 1);
            pages.get(i).setPosition(next);
        }
        getDao().updateInTx(pages);
    }
}
