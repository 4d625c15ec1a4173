package com.velmedex.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sun.net.httpserver.HttpServer;
import com.velmedex.ticket.domain.TicketBean.ListBeanX;
import com.velmedex.ticket.event.FindTicketParamsEvent;
import com.velmedex.ticket.ui.act.ScheduleActivity;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ticketserver.TicketServer;

public abstract class Screens {
    static HttpServer server;
    /**
     * Controllers of every activity opened by start. The list is static because idle is static,
     * and closeScreens empties it after each test.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TicketServer.start(18089, "stubs/ticketserver/timetable.txt");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @After
    public void closeScreens() {
        // The filter skips screens that idle already destroyed when they finished.
        started.stream().filter(c -> !c.get().isDestroyed()).forEach(ActivityController::destroy);
        started.clear();
        EventBus.getDefault().removeAllStickyEvents();
    }

    <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start, postCreate, resume and visible. The idle that follows lets the
        // work those callbacks posted run before the activity is returned.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    <T extends Activity> T next(Activity from, Class<T> screen) {
        // The screen passed as from must have started an activity, or intent is null here. The
        // assertion fails when the intent targets a class other than screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    static void idle() {
        // Runs every main-looper task due within the next 1100 ms of the paused clock, delayed
        // posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // a finished screen is destroyed, as on a device
        started.stream().filter(c -> c.get().isFinishing() && !c.get().isDestroyed()).forEach(ActivityController::destroy);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times, sleeping 20 ms and idling each time. Background work such as an
        // HTTP answer thus gets about 5 s of real time before the assertion fails.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static List<?> rows(Activity a) {
        // Requires the list with id rv to use a BaseQuickAdapter. getData is the adapter's item
        // list, so an empty-view row, which getItemCount counts as one, is not in it.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(R.id.rv)).getAdapter()).getData();
    }

    static View row(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.rv);
        // Scrolling and idling first lay the row out, because findViewHolderForAdapterPosition
        // gives null for a position that has no laid-out holder.
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String day(int fromToday) {
        // Returns an ISO date such as yyyy-MM-dd from the device clock; 0 gives today and 1
        // tomorrow.
        return LocalDate.now().plusDays(fromToday).toString();
    }

    /** The schedule screen of a route (city codes) and day, once the server's answer is shown. */
    ScheduleActivity schedule(int fromToday, String from, String to) throws Exception {
        // Posted sticky so that EventBus still delivers it to a subscriber that registers later,
        // as the new screen does. closeScreens removes it after the test.
        EventBus.getDefault().postSticky(new FindTicketParamsEvent(day(fromToday), from, to, from, to));
        ScheduleActivity s = start(ScheduleActivity.class, null);
        // The count rises above zero once the answer's rows are bound, or once an empty view is
        // set, which the adapter counts as one row.
        waitFor(() -> ((RecyclerView) s.findViewById(R.id.rv)).getAdapter().getItemCount() > 0);
        return s;
    }

    static String rowText(Activity a, int position, int id) {
        return texts(row(a, position), id).get(0);
    }

    static List<String> texts(View parent, int... ids) {
        // Gives one string per id, in the order given. An id not found in parent throws
        // NullPointerException on the cast result.
        return Arrays.stream(ids).mapToObj(id -> ((TextView) parent.findViewById(id)).getText().toString()).toList();
    }

    static List<String> trainNums(Activity a) {
        // Every row must be a ListBeanX, or the cast throws ClassCastException.
        return rows(a).stream().map(t -> ((ListBeanX) t).getTrainNum()).toList();
    }
}
