/*
 * Seeds two stored documents and checks, under Robolectric, that the home screen lists them and
 * that tapping one opens the document screen with its pages. Items, ids and children are reached
 * through DocsJobTest's shared helpers.
 */
package com.dorrotra.camerascanner;

import static com.dorrotra.camerascanner.DocsJobTest.children;
import static com.dorrotra.camerascanner.DocsJobTest.ids;
import static com.dorrotra.camerascanner.DocsJobTest.insertDoc;
import static com.dorrotra.camerascanner.DocsJobTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.docs.NineDocChildrenActivity;
import com.dorrotra.camerascanner.ui.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {
    /** The job: the home screen lists one entry per document; a tap opens its pages in order. */
    @Test
    public void startShowsOneEntryPerDocumentAndOpensItsPages() throws Exception {
        // Document a has three pages at timestamp 1000 and document b one page at 2000. Each
        // document makes one home entry however many pages it has.
        List<Doc> a = insertDoc("doc a", 1000L, 3);
        insertDoc("doc b", 2000L, 1);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DocsJobTest.idle();

        RecyclerView list = activity.findViewById(R.id.documents_data);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(activity.findViewById(R.id.empty_bg_layout).getVisibility() != View.VISIBLE);
        // With two entries and doc a at position 1, doc b, which has the later timestamp, sits at
        // position 0.
        assertEquals("doc a", ((TextView) item(activity, 1).findViewById(R.id.item_doc_name)).getText().toString());

        NineDocChildrenActivity doc = DocsJobTest.open(activity, 1, NineDocChildrenActivity.class);
        assertEquals("doc a", ((TextView) doc.findViewById(R.id.topbar_title)).getText().toString());
        assertEquals(ids(a), ids(children(doc)));
        // Pages are listed in stored order and named by their number, so position 2 shows "3".
        assertEquals("3", ((TextView) item(doc, 2).findViewById(R.id.item_doc_name)).getText().toString());
    }
}
