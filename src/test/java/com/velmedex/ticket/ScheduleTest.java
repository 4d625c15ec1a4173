/*
 * Robolectric tests of the train list, run against a local stub ticket server. They cover search
 * from home, stepping and picking the date, the three sort orders, empty and failed answers, and
 * JsonCallback with a body of the wrong shape. They also check a row's price and seat texts and
 * the multi-select filter round trip through FilterActivity. Rows arrive asynchronously, so most
 * checks wait for them first.
 */
package com.velmedex.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.velmedex.adl.http.JsonCallback;
import com.velmedex.ticket.adapter.ScheduleAdapter;
import com.velmedex.ticket.domain.TicketBean.ListBeanX;
import com.velmedex.ticket.ui.act.FilterActivity;
import com.velmedex.ticket.ui.act.MainActivity;
import com.velmedex.ticket.ui.act.ScheduleActivity;
import com.velmedex.ticket.utils.UtilsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ticketserver.TicketServer;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends Screens {

    @Test
    public void searchFromHomeListsTheTrainsOfThatRouteAndDate() throws Exception {
        MainActivity home = start(MainActivity.class, null);
        click(home, R.id.etSearch);
        ScheduleActivity s = next(home, ScheduleActivity.class);
        waitFor(() -> !rows(s).isEmpty());
        assertEquals("北京", text(s, R.id.tvStart));
        assertEquals(UtilsKt.formateDate2MDW(day(0)), text(s, R.id.tvDate));
        assertEquals(List.of("G1", "G7", "D313", "T109"), trainNums(s));
        // The price is the lowest seat price followed by 起, and a same-day arrival leaves the plus
        // marker empty.
        assertEquals(List.of("09:00", "13:28", "北京南", "上海虹桥", "553.5起", "4小时28分", ""), texts(row(s, 0),
                R.id.tvStartTime, R.id.tvEndTime, R.id.tvStart, R.id.tvEnd, R.id.tvPrice, R.id.tvDuration, R.id.tvPlus));
        // Seat counts vary, so only the pattern name: count张 is checked.
        assertTrue(rowText(s, 0, R.id.tvSeat1).matches("商务座: \\d+张"));
        assertEquals("+1", rowText(s, 2, R.id.tvPlus));
    }

    @Test
    public void previousAndNextDayAskAgain() throws Exception {
        // On day 15 tickets are on sale, while day 16 answers with counts shown as 未开售. The seat
        // text therefore shows which day's answer has arrived.
        ScheduleActivity s = schedule(15, "200", "2500");
        assertTrue(rowText(s, 0, R.id.tvSeat2).matches("一等座: \\d+张"));
        click(s, R.id.btnNex);
        assertEquals(UtilsKt.formateDate2MDW(day(16)), text(s, R.id.tvDate));
        // Waiting on the seat text rather than the date confirms that the new request has
        // finished.
        waitFor(() -> rowText(s, 0, R.id.tvSeat2).equals("一等座: 未开售"));
        click(s, R.id.btnPre);
        waitFor(() -> rowText(s, 0, R.id.tvSeat2).matches("一等座: \\d+张"));
    }

    @Test
    public void pickedDateAsksAgain() throws Exception {
        ScheduleActivity s = schedule(1, "200", "2500");
        click(s, R.id.btnDate);
        Intent asked = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(day(1), asked.getStringExtra("date"));
        // Result code 100 with a date extra is what the schedule takes back from the picker.
        shadowOf(s).receiveResult(asked, 100, new Intent().putExtra("date", day(20)));
        assertEquals(UtilsKt.formateDate2MDW(day(20)), text(s, R.id.tvDate));
        waitFor(() -> rowText(s, 0, R.id.tvSeat1).equals("商务座: 未开售"));
    }

    private static void assertSorted(ScheduleActivity s, ToIntFunction<ListBeanX> key) {
        for (int i = 1; i < rows(s).size(); i++) {
            // A non-decreasing check, so ties are allowed.
            assertTrue(key.applyAsInt((ListBeanX) rows(s).get(i - 1)) <= key.applyAsInt((ListBeanX) rows(s).get(i)));
        }
    }

    @Test
    public void sortsByTimeDurationAndTicketsLeft() throws Exception {
        ScheduleActivity s = schedule(3, "200", "2500");
        click(s, R.id.rbDuration);
        // G7 is the shortest train on this route, so it leads the duration order.
        assertEquals("G7", trainNums(s).get(0));
        assertSorted(s, ListBeanX::getDuration);
        click(s, R.id.rbTicket);
        // Ticket order compares the sum of leftNumber over all seats of a train.
        assertSorted(s, t -> t.getPrices().stream().mapToInt(p -> p.getLeftNumber()).sum());
        click(s, R.id.rbTime);
        assertEquals(List.of("G1", "G7", "D313", "T109"), trainNums(s));
    }

    @Test
    public void noTrainsShowsNoData() throws Exception {
        ScheduleActivity s = schedule(1, "2500", "1003");
        assertTrue(rows(s).isEmpty());
        // With no rows, position 0 holds the empty view.
        assertEquals("没有找到符合条件的车次", ((TextView) row(s, 0)).getText().toString());
    }

    @Test
    public void serverNotAnsweringShowsAToast() throws Exception {
        // Stopped so that the request fails; finally restarts the server on the same port and data
        // for the tests that follow.
        server.stop(0);
        try {
            start(MainActivity.class, null).findViewById(R.id.etSearch).performClick();
            start(ScheduleActivity.class, null);
            waitFor(() -> "服务器出问题了，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server = TicketServer.start(18089, "stubs/ticketserver/timetable.txt");
        }
    }

    @Test
    public void jsonCallbackFailsOnABodyOfAnotherShape() throws Exception {
        List<String> failed = new ArrayList<>();
        // The answer is not a JSON array, so the Gson error thrown in convertResponse reaches
        // onFailed through onError, carrying its message.
        OkGo.<List<String>>get("http://huoche.tuniu.com/station_1708_2500?r=train/trainTicket/getTickets&primary[departureDate]=" + day(1))
                .execute(new JsonCallback<List<String>>() {
                    public void onSuccess(Response<List<String>> response) {
                        failed.add(null);
                    }

                    public void onFailed(String message) {
                        failed.add(message);
                    }
                });
        waitFor(() -> !failed.isEmpty());
        assertTrue(failed.get(0).contains("Expected BEGIN_ARRAY"));
    }

    @Test
    public void rowShowsTheLowestPriceOfAllSeatsAndTheFirstFourSeats() {
        // Gson leaves absent fields at their defaults. A has leftNumber 0 and shows 0张, B's -1
        // shows 未开售, and C shows its seatStatus. durationDay 3 shows +2.
        ListBeanX train = new Gson().fromJson("{durationDay:3,prices:[{seatName:'A',price:90},{seatName:'B',price:80,leftNumber:-1},"
                + "{seatName:'C',price:70,leftNumber:-1,seatStatus:'候补'},{seatName:'D',price:60,leftNumber:5},{seatName:'E',price:50}]}", ListBeanX.class);
        ScheduleAdapter adapter = new ScheduleAdapter();
        adapter.replaceData(List.of(train));
        // The adapter is bound by hand, with no RecyclerView laid out.
        BaseViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        // E is not among the four seats shown, yet its 50 is the lowest price.
        assertEquals(List.of("50.0起", "+2", "A: 0张", "B: 未开售", "C: 候补", "D: 5张"),
                texts(row.itemView, R.id.tvPrice, R.id.tvPlus, R.id.tvSeat1, R.id.tvSeat2, R.id.tvSeat3, R.id.tvSeat4));
    }

    private FilterActivity filter(ScheduleActivity s) {
        click(s, R.id.cbMultiSel);
        return next(s, FilterActivity.class);
    }

    /** The texts of a group: its title, then its options, checked ones marked with *. */
    private static List<String> group(FilterActivity f, int id) {
        List<String> texts = new ArrayList<>();
        ViewGroup group = f.findViewById(id);
        // Child 0 is the title and child 1 the grid, following the order of MyGridView's addView
        // calls.
        texts.add(((TextView) group.getChildAt(0)).getText().toString());
        ViewGroup options = (ViewGroup) group.getChildAt(1);
        for (int i = 0; i < options.getChildCount(); i++) {
            CheckBox option = (CheckBox) options.getChildAt(i);
            texts.add(option.getText() + (option.isChecked() ? "*" : ""));
        }
        return texts;
    }

    private static void tick(FilterActivity f, int id, String option) {
        ArrayList<View> found = new ArrayList<>();
        f.findViewById(id).findViewsWithText(found, option, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches substrings, so the exact text is picked; 上海 would otherwise
        // also find 上海虹桥.
        found.stream().filter(v -> ((TextView) v).getText().equals(option)).findFirst().get().performClick();
    }

    @Test
    public void choicesFilterTheListAndShowAgain() throws Exception {
        ScheduleActivity s = schedule(2, "200", "2500");
        FilterActivity f = filter(s);
        assertEquals(List.of("出发车站", "北京南", "北京"), group(f, R.id.condition1));
        assertEquals(List.of("到达车站", "上海虹桥", "上海"), group(f, R.id.condition2));
        assertEquals(List.of("车次类型", "高铁", "动车", "特快"), group(f, R.id.condition3));
        assertEquals(List.of("座席类型", "商务座", "一等座", "二等座", "软卧", "硬卧", "硬座"), group(f, R.id.condition4));
        tick(f, R.id.condition4, "软卧");
        click(f, R.id.btnCommand);
        // Only D313 and T109 offer 软卧.
        assertEquals(List.of("D313", "T109"), trainNums(s));
        // The multi-select box stays marked while any choice is active.
        assertTrue(s.findViewById(R.id.cbMultiSel).isSelected());

        f = filter(s);
        assertEquals(List.of("座席类型", "商务座", "一等座", "二等座", "软卧*", "硬卧", "硬座"), group(f, R.id.condition4));
        tick(f, R.id.condition1, "北京南");
        click(f, R.id.btnCommand);
        // Choices in different groups combine: 软卧 and departing from 北京南 leave only D313.
        assertEquals(List.of("D313"), trainNums(s));
        f = filter(s);
        // Ticking 软卧 again unchecks it, leaving 北京南 and 高铁.
        tick(f, R.id.condition4, "软卧");
        tick(f, R.id.condition3, "高铁");
        click(f, R.id.btnCommand);
        assertEquals(List.of("G1", "G7"), trainNums(s));
    }

    @Test
    public void resetCancelAndClearing() throws Exception {
        ScheduleActivity s = schedule(2, "200", "2500");
        FilterActivity f = filter(s);
        tick(f, R.id.condition3, "特快");
        tick(f, R.id.condition2, "上海");
        click(f, R.id.btnCommand);
        assertEquals(List.of("T109"), trainNums(s));
        f = filter(s);
        click(f, R.id.btnReset);
        assertEquals(List.of("车次类型", "高铁", "动车", "特快"), group(f, R.id.condition3));
        assertEquals(List.of("到达车站", "上海虹桥", "上海"), group(f, R.id.condition2));
        click(f, R.id.btnCancel);
        assertTrue(f.isFinishing());
        // Cancel discards the reset, so the earlier filter stays applied.
        assertEquals(List.of("T109"), trainNums(s));
        f = filter(s);
        click(f, R.id.btnReset);
        click(f, R.id.btnCommand);
        // Reset followed by confirm clears every choice, which brings back all trains and unmarks
        // the box.
        assertEquals(List.of("G1", "G7", "D313", "T109"), trainNums(s));
        assertFalse(s.findViewById(R.id.cbMultiSel).isSelected());
    }
}
