package com.dorrotra.camerascanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.ui.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Test
    public void startShowsOneEntryPerDocument() {
        MainApplication.getInstance().getDaoSession().getDocDao().insertDocs(Arrays.asList(
                new Doc(null, "doc a", 1000L, 2, "/a1.jpg", null, 1),
                new Doc(null, "doc a", 1000L, 1, "/a2.jpg", null, 1),
                new Doc(null, "doc b", 2000L, 1, "/b1.jpg", null, 1)));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.documents_data);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(activity.findViewById(R.id.empty_bg_layout).getVisibility() != View.VISIBLE);
    }
}
