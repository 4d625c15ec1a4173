/*
 * Robolectric tests of the home screen. They cover the default route and date, city picking
 * through CityActivity, the date picker round trip, swapping the cities, the four-entry history
 * kept in preferences, the more menu, the tips screen and the click limiter. Each next screen is
 * started by hand from the intent home asked for, and results are fed back through shadow calls
 * such as receiveResult.
 */
package com.velmedex.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmedex.ticket.domain.CityDataSection;
import com.velmedex.ticket.ui.act.CityActivity;
import com.velmedex.ticket.ui.act.DatePickerActivity;
import com.velmedex.ticket.ui.act.MainActivity;
import com.velmedex.ticket.ui.act.TipsActivity;
import com.velmedex.ticket.utils.OnLimitClickHelper;
import com.velmedex.ticket.utils.UtilsKt;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends Screens {

    private MainActivity home() {
        return start(MainActivity.class, null);
    }

    /**
     * Taps the row whose city name matches; the picker must close once it has posted the city.
     */
    private void pickCity(MainActivity home, int button, String city) {
        click(home, button);
        CityActivity cities = next(home, CityActivity.class);
        for (int i = 0; i < rows(cities).size(); i++) {
            CityDataSection section = (CityDataSection) rows(cities).get(i);
            // Header rows carry no city, so they are skipped before t is read.
            if (!section.isHeader && section.t.getName().equals(city)) {
                row(cities, i).performClick();
            }
        }
        assertTrue(cities.isFinishing());
    }

    private static List<String> children(View parent) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
            texts.add(((TextView) ((ViewGroup) parent).getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void opensOnTodayAndBeijingShanghai() {
        MainActivity home = home();
        // The defaults are today's label, its month-day text and year, and the route from 北京 to
        // 上海.
        assertEquals(List.of("今天", UtilsKt.formateDate(day(0)), day(0).substring(0, 4), "北京", "上海"),
                texts(home.getWindow().getDecorView(), R.id.tvWeek, R.id.tvMD, R.id.tvYear, R.id.tvStart, R.id.tvEnd));
    }

    @Test
    public void citiesAreListedByInitialAndPicked() {
        MainActivity home = home();
        pickCity(home, R.id.btnStart, "天津");
        pickCity(home, R.id.btnEnd, "杭州");
        assertEquals(List.of("天津", "杭州"), texts(home.getWindow().getDecorView(), R.id.tvStart, R.id.tvEnd));
        // The code travels with the picked CityData, not only its name.
        assertEquals("3402", home.getEndCity().getCode());
        click(home, R.id.btnStart);
        CityActivity cities = next(home, CityActivity.class);
        // Headers interleave with the cities in initial order: B, then its cities, then C, and so
        // on.
        assertEquals(List.of("B", "北京", "C", "长沙", "G"), children(cities.findViewById(R.id.rv)).subList(0, 5));
    }

    private static View dayView(DatePickerActivity picker, LocalDate day) {
        // CalenderView tags each day cell with its yyyy-MM-dd text, which is also what
        // LocalDate.toString yields.
        return picker.findViewById(R.id.calendarContainer).findViewWithTag(day.toString());
    }

    @Test
    public void pickedDateComesBackWithItsLabel() {
        MainActivity home = home();
        int[] days = {1, 2, 8};
        // java.time numbers Monday 1 to Sunday 7, while Calendar numbers Sunday 1. So value % 7 +
        // 1 converts: Sunday 7 becomes 1, and Monday 1 becomes 2.
        String[] labels = {"明天", "后天", UtilsKt.formatWeek(LocalDate.now().plusDays(8).getDayOfWeek().getValue() % 7 + 1)};
        for (int i = 0; i < days.length; i++) {
            click(home, R.id.btnPickDate);
            Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
            DatePickerActivity picker = start(DatePickerActivity.class, asked);
            dayView(picker, LocalDate.now().plusDays(days[i])).performClick();
            assertEquals(100, shadowOf(picker).getResultCode());
            shadowOf(home).receiveResult(asked, 100, shadowOf(picker).getResultIntent());
            // Tomorrow and the day after have their own labels; eight days ahead shows the weekday
            // instead.
            assertEquals(labels[i], text(home, R.id.tvWeek));
            assertEquals(UtilsKt.formateDate(day(days[i])), text(home, R.id.tvMD));
        }
    }

    @Test
    public void pickerOffersThirtyDaysFromToday() {
        DatePickerActivity picker = start(DatePickerActivity.class, new Intent());
        for (int d = 0; d < 30; d++) {
            // Today and the next 29 days take taps; day 30 may be absent from the grid, which the
            // null check allows.
            assertTrue(dayView(picker, LocalDate.now().plusDays(d)).hasOnClickListeners());
        }
        View after = dayView(picker, LocalDate.now().plusDays(30));
        assertFalse(after != null && after.performClick());
        // Yesterday is checked only when it lies in the current month.
        assertFalse(LocalDate.now().getDayOfMonth() > 1 && dayView(picker, LocalDate.now().minusDays(1)).performClick());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void swapExchangesTheCities() {
        MainActivity home = home();
        click(home, R.id.imgExchange);
        assertEquals(List.of("上海", "北京"), texts(home.getWindow().getDecorView(), R.id.tvStart, R.id.tvEnd));
        assertEquals("2500", home.getStartCity().getCode());
    }

    @Test
    public void historyKeepsFourNewestRoutesRestoresAndClears() {
        MainActivity home = home();
        // Five searches to different end cities; only the newest four remain, newest first.
        for (String end : new String[] {"天津", "南京", "杭州", "武汉", "广州"}) {
            pickCity(home, R.id.btnEnd, end);
            click(home, R.id.etSearch);
        }
        // Searching the newest route again adds no second entry, so the list stays at four.
        click(home, R.id.etSearch);
        assertEquals(List.of("北京 - 广州", "北京 - 武汉", "北京 - 杭州", "北京 - 南京"), children(home.findViewById(R.id.container)));
        home.finish();
        // A fresh home screen restores the last searched route.
        home = home();
        assertEquals("广州", text(home, R.id.tvEnd));
        ((ViewGroup) home.findViewById(R.id.container)).getChildAt(3).performClick();
        // Child 3 is the oldest entry, 北京 to 南京, and tapping it restores that end city together
        // with its code.
        assertEquals("1602", home.getEndCity().getCode());
        click(home, R.id.btnClear);
        assertEquals(List.of(), children(home.findViewById(R.id.container)));
        // Clearing also empties the stored JSON, which getHis then reports as an empty string.
        assertEquals("", UtilsKt.getHis(home));
    }

    private static void menu(MainActivity home, int entry) {
        click(home, R.id.btnMore);
        // The menu is a popup window, so it is reached through the application shadow rather than
        // the activity's views.
        shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    @Test
    public void moreMenuChecksUpdatesAndOpensTheMarket() {
        MainActivity home = home();
        menu(home, R.id.tvUpdate);
        assertEquals("当前是最新版本", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(home.getApplication()).getLatestPopupWindow().isShowing());
        menu(home, R.id.tvFeedback);
        assertEquals("market://details?id=com.housekeeper.booking", shadowOf(home).getNextStartedActivity().getDataString());
        // With activity checks on, the market intent cannot resolve, so the second tap gives the
        // no-market toast.
        shadowOf(home.getApplication()).checkActivities(true);
        menu(home, R.id.tvFeedback);
        assertEquals("您没有安装应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tipsOpen() {
        MainActivity home = home();
        click(home, R.id.btnTips);
        TipsActivity tips = next(home, TipsActivity.class);
        ArrayList<View> found = new ArrayList<>();
        tips.getWindow().getDecorView().findViewsWithText(found, tips.getString(R.string.tips), View.FIND_VIEWS_WITH_TEXT);
        // The tips text must appear exactly once on the tips screen.
        assertEquals(1, found.size());
    }

    @Test
    public void clicksTooCloseTogetherArePassedOnce() {
        int[] passed = {0};
        // Two clicks at the same instant are passed once. The third click, after idle(), must be
        // passed, so idle() has to let LIMIT ms elapse on SystemClock.
        OnLimitClickHelper helper = new OnLimitClickHelper(v -> passed[0]++);
        helper.onClick(null);
        helper.onClick(null);
        assertEquals(1, passed[0]);
        idle();
        helper.onClick(null);
        assertEquals(2, passed[0]);
    }
}
