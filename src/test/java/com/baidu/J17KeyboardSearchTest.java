package com.baidu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input_heisha.ImeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J17: the logo menu's SEARCH item turns the candidate bar into the search service with its search box. */
@RunWith(RobolectricTestRunner.class)
public class J17KeyboardSearchTest {

    @Test
    public void searchMenuEntersTheSearchService() {
        ImeService ime = SearchJobsIme.start(new EditText(RuntimeEnvironment.getApplication()), "com.example.editor");

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_SEARCH, (short) 0, "search").execute();
        ShadowLooper.idleMainLooper();

        assertTrue(ime.getCurentState() instanceof SearchServiceCandState);
        SearchServiceCandState search = (SearchServiceCandState) ime.getCurentState();
        assertNotNull(search.getSearchEditor());
        assertTrue(search.getCandidateView().isShown() || search.getCandidateView().getParent() != null);
    }
}
