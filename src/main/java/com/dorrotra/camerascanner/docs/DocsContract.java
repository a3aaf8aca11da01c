/*
 * DocsController implements DocsPresenter and answers each call through the DocsView callbacks
 * rather than through return values.
 */
package com.dorrotra.camerascanner.docs;

import com.dorrotra.camerascanner.base.Callback;
import com.dorrotra.camerascanner.comom.Doc;

import java.util.List;

/**
 * View and presenter pair for the document lists. The view receives its presenter through
 * setPresenter.
 */
public interface DocsContract {
    interface DocsPresenter {
        /** Top level: one entry per document (the pages sharing a createTime). */
        void loadDocs();

        /** The pages of parent's document, in page order. */
        void loadChildren(Doc parent);

        /** children: the given pages; otherwise every page of each given document. */
        void deleteDocs(boolean children, List<Doc> docs);

        /** Stores the list order as the page order. */
        void updateOrder(List<Doc> docs);
    }

    /**
     * setPresenter is inherited from Callback; DocsController calls it on the view in its
     * constructor.
     */
    interface DocsView extends Callback<DocsPresenter> {

        void onDocsLoaded(List<Doc> docs);

        /**
         * Gets back the list that deleteDocs was given, ad slots included, not the expanded pages.
         */
        void onDocsDeleted(List<Doc> docs);
    }
}
