/*
 * Drives the safety tab end to end under Robolectric. It logs in through AppRun, waits for the car
 * tree, taps the safety button, then works the alarm list's type filter, handled filter, plate
 * search, time windows, paging, favourites toggle, empty view and an unreachable platform.
 * openSafetyTab, rows and row are shared with the other tests in this package, which all reach the
 * list through the fragment's mRefreshListView. Alarm ages are set once for the class, the app is
 * closed after each test, and the platform data is reloaded after the class so later classes start
 * alike.
 */
package com.melbetra.forest.activesafe.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melbetra.forest.activesafe.AppRun;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.PathMap;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.FleetData;
import standin.webservice.PlatformWebService;

/** The safety tab of the main screen: the alarm list, its filters, paging and empty view. */
@RunWith(RobolectricTestRunner.class)
public class ActiveSafetyFragmentTest {

    @BeforeClass
    public static void recentAlarms() {
        // Runs once for the whole class, so every assertion on rows below depends on the ages this
        // sets: A1002 and A1003 inside the fifteen-minute window, A1001 outside it.
        SafetyData.alarmsMinutesAgo(7.5);
    }

    @After
    public void close() {
        AppRun.close();
    }

    @AfterClass
    public static void restore() {
        // Undoes what the test changed, the alarms it added and the stopped service, once all
        // tests of the class have run.
        PlatformWebService.stop();
        FleetData.reload();
    }

    static ActiveSafetyFragment openSafetyTab() throws Exception {
        MainTabActivity tab = (MainTabActivity) AppRun.login("admin", "admin123");
        // The test fails here if the tree still has no nodes after 20 000 ms; only then is the
        // safety button tapped.
        assertTrue("car tree", AppRun.until(() -> tab.getTreeNodes() != null && !tab.getTreeNodes().isEmpty(), 20_000));
        AppRun.tap(tab.findViewById(R.id.rb_sofety));
        ActiveSafetyFragment fragment = (ActiveSafetyFragment) tab.getSupportFragmentManager().findFragmentByTag("sofety");
        // Waits up to 10 000 ms for either rows or the visible empty view, so a tab with no alarms
        // returns too; the result of until is not checked, so callers assert on the rows
        // themselves.
        AppRun.until(() -> !rows(fragment).isEmpty() || fragment.getView().findViewById(R.id.linear_empty).getVisibility() == View.VISIBLE, 10_000);
        return fragment;
    }

    /** The alarm uuids the list shows, top first. */
    static List<String> rows(ActiveSafetyFragment fragment) {
        ListView list = fragment.mRefreshListView.getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        List<String> uuids = new ArrayList<>();
        // The adapter's count includes the list's header and footer views, so they are skipped and
        // index 0 of the result is the first alarm; with one header, two alarms and one footer the
        // count is 4 and i runs over 1 and 2. A null adapter gives an empty list.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            uuids.add(((PathMap) adapter.getItem(i)).getString("uuid"));
        }
        return uuids;
    }

    /** The row view the list shows at that position (0 the top row). */
    static View row(ActiveSafetyFragment fragment, int position) {
        ListView list = fragment.mRefreshListView.getRefreshableView();
        // getChildAt counts only the views on screen, so the position is shifted by the headers
        // and by the first visible position: with one header and the list at its top, row 0 is
        // child 1. A row scrolled off screen gives null.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    @Test
    public void alarmListFiltersAndPages() throws Exception {
        ActiveSafetyFragment fragment = openSafetyTab();
        View view = fragment.getView();
        // The last fifteen minutes, newest first (A1001 is 17.5 minutes old).
        assertEquals(List.of("A1002", "A1003"), rows(fragment));
        AppRun.save(fragment.getActivity(), "safety-alarms");

        // The click helper runs the looper for a second after each click, which the list's reload
        // needs before rows is read.
        click(view, R.id.rb_alarmtype_fatigue_driving);
        assertEquals(List.of("A1003"), rows(fragment));
        click(view, R.id.rb_alarmtype_all_type);
        assertEquals(List.of("A1002", "A1003"), rows(fragment));

        // Only the unprocessed ones.
        ((CheckBox) view.findViewById(R.id.checkbox_filter_handled)).setChecked(true);
        // Checking the box fires its change listener, and the second of running lets the filtered
        // load arrive; unchecking it afterwards puts both alarms back before the search step.
        AppRun.run(1000);
        assertEquals(List.of("A1003"), rows(fragment));
        ((CheckBox) view.findViewById(R.id.checkbox_filter_handled)).setChecked(false);
        AppRun.run(1000);

        // A plate keyword, searched from the keyboard's search key, then cleared with the button.
        EditText search = view.findViewById(R.id.et_search);
        search.setText("CD");
        // onEditorAction with IME_ACTION_SEARCH is what the keyboard's search key sends; only
        // A1002's plate matches the keyword.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.run(1000);
        assertEquals(List.of("A1002"), rows(fragment));
        // The field is emptied before the button is clicked, so the search it starts has no
        // keyword and both alarms come back.
        search.setText("");
        click(view, R.id.evidence_search_imageview);
        assertEquals(List.of("A1002", "A1003"), rows(fragment));

        // Time window: seven days, then back to fifteen minutes in the minutes dialog.
        click(view, R.id.rbtn_7days);
        // Seven days also reach A1001, which is listed last as the oldest.
        assertEquals(List.of("A1002", "A1003", "A1001"), rows(fragment));
        click(view, R.id.btn_active_safety_custom);
        // The minutes dialog is the one shown last; picking fifteen and confirming sets the window
        // back.
        Dialog minutes = ShadowDialog.getLatestDialog();
        minutes.findViewById(R.id.rb_time_15).performClick();
        minutes.findViewById(R.id.btn_select_time).performClick();
        AppRun.run(1000);
        assertEquals(List.of("A1002", "A1003"), rows(fragment));

        // Custom dates: a start more than 30 days back is refused; today 00:00 to tomorrow 00:00
        // is taken.
        click(view, R.id.rbtn_self);
        Dialog start = ShadowDialog.getLatestDialog();
        NumberPicker year = start.findViewById(R.id.np_year);
        year.setValue(year.getMinValue());
        // setValue does not call a NumberPicker's change listener, so the test calls it by hand
        // with the old and new values; the minimum year lies well over 30 days back, so confirming
        // shows the error toast and the dialog stays open.
        shadowOf(year).getOnValueChangeListener().onValueChange(year, year.getMaxValue(), year.getMinValue());
        start.findViewById(R.id.tv_picker_confirm).performClick();
        assertEquals(fragment.getString(R.string.datetime_tip_error), ShadowToast.getTextOfLatestToast());
        year.setValue(year.getMaxValue());
        // Back at the picker's latest year the start is accepted, and confirming it opens the end
        // dialog, whose default is taken as it is.
        shadowOf(year).getOnValueChangeListener().onValueChange(year, year.getMinValue(), year.getMaxValue());
        start.findViewById(R.id.tv_picker_confirm).performClick();
        Dialog end = ShadowDialog.getLatestDialog();
        end.findViewById(R.id.tv_picker_confirm).performClick();
        AppRun.run(1000);
        assertFalse(start.isShowing() || end.isShowing());
        // The expected rows come from SafetyData for today's date, so the check follows the day
        // the test runs on.
        assertEquals(SafetyData.alarmsOn(LocalDate.now()), rows(fragment));

        // Pulling down reloads the last fifteen minutes; with more alarms than a page, pulling up
        // adds the next page.
        SafetyData.addAlarms("10001", 31, 9, 188);
        View list = fragment.mRefreshListView;
        // Dragging the pull-to-refresh view down by 300 starts a reload; the negative drag further
        // on, made at the list's end, asks for the next page.
        AppRun.drag(list, 300);
        AppRun.run(1000);
        assertEquals(30, rows(fragment).size());
        assertEquals("A1002", rows(fragment).get(0));
        // The favourites (none here) and back: the same page comes back, and pulling up still
        // adds the next one.
        click(view, R.id.btn_favorite);
        // With no favourites kept, the list is empty in that view; returning to the evidence list
        // must show the same 30 rows again.
        assertTrue(rows(fragment).isEmpty());
        click(view, R.id.btn_evidence_center);
        assertEquals(30, rows(fragment).size());
        ListView listView = fragment.mRefreshListView.getRefreshableView();
        // Moving the selection to the last item puts the list at its end before the pull-up drag,
        // and the 200 ms lets that scroll settle.
        listView.setSelection(listView.getCount() - 1);
        AppRun.run(200);
        AppRun.drag(list, -300);
        AppRun.run(1000);
        List<String> all = rows(fragment);
        assertEquals(33, all.size());
        // The set's size proves the second page repeated no alarm already shown, and B33 in the
        // last place checks its order.
        assertEquals(33, new HashSet<>(all).size());
        assertEquals("B33", all.get(32));

        // An empty result shows the empty view; tapping it asks again.
        click(view, R.id.rb_alarmtype_abnormal);
        // No alarm has the abnormal type here, so the list is hidden and the empty view is shown
        // in its place.
        assertEquals(View.VISIBLE, view.findViewById(R.id.linear_empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // One more alarm is added before the tap, so the reload the empty view starts has a row to
        // show under the filter still chosen.
        SafetyData.addAlarms("10001", 1, 1, 190);
        click(view, R.id.linear_empty);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(List.of("B34"), rows(fragment));

        // The platform doesn't answer: the empty view and why.
        PlatformWebService.stop();
        // With the service stopped, the pull-down's request fails: the empty view comes back and
        // the toast starts with the no-reply text.
        AppRun.drag(list, 300);
        AppRun.run(1000);
        assertEquals(View.VISIBLE, view.findViewById(R.id.linear_empty).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("no reply from"));
    }

    private static void click(View root, int id) {
        // Clicks the view with this id under root, then runs the looper for a second, long enough
        // for the reloads in this test.
        root.findViewById(id).performClick();
        AppRun.run(1000);
    }
}
