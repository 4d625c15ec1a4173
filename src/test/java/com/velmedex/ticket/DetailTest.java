/*
 * Robolectric tests of the train detail screen opened from the schedule list. They check the
 * header and seat rows of a chosen train, and the share button when storage permission is granted,
 * permanently denied or denied once. detail() opens the schedule only once per test, so later
 * calls in the same test tap rows of the same list.
 */
package com.velmedex.ticket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import com.hjq.permissions.Permission;
import com.velmedex.ticket.ui.act.ScheduleActivity;
import com.velmedex.ticket.ui.act.TrainScheduleDetailActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest extends Screens {

    private ScheduleActivity s;

    private TrainScheduleDetailActivity detail(int position) throws Exception {
        if (s == null) {
            s = schedule(1, "200", "2500");
        }
        row(s, position).performClick();
        return next(s, TrainScheduleDetailActivity.class);
    }

    @Test
    public void tapOnATrainShowsItsDetail() throws Exception {
        TrainScheduleDetailActivity d = detail(2);
        // Row 2 is D313, which arrives the next day and so shows +1; row 0 arrives on its
        // departure day and shows an empty marker.
        assertEquals(List.of("D313", "北京南", "上海虹桥", "19:34", "07:43", "12小时9分", "+1"), texts(d.getWindow().getDecorView(),
                R.id.tvTrainNum, R.id.tvStart, R.id.tvEnd, R.id.tvStartDate, R.id.tvEndDate, R.id.tvDuaration, R.id.tvplus));
        assertEquals(3, rows(d).size());
        assertEquals(List.of("软卧", "¥435.0"), texts(row(d, 0), R.id.tvSeat, R.id.tvPrice));
        click(d, R.id.btnBack);
        assertEquals("", text(detail(0), R.id.tvplus));
    }

    @Test
    public void shareSavesTheScreenAndOffersIt() throws Exception {
        // The permission is granted beforehand, so sharing goes straight to saving the screenshot.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.Group.STORAGE);
        TrainScheduleDetailActivity d = detail(0);
        click(d, R.id.btnShare);
        // The share completes asynchronously, so the test polls until an activity is started.
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        // The started intent is a chooser, with the ACTION_SEND intent wrapped in its
        // EXTRA_INTENT.
        Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://com.housekeeper.booking.fileProvider/screenshot/train_screenshot.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        File png = new File(Environment.getExternalStorageDirectory(), "GDTDOWNLOAD/train_screenshot.png");
        // The saved file must begin with the PNG signature bytes.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(Files.readAllBytes(png.toPath()), 4));
        // No thread whose name starts with bg may still be alive once the share is done.
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("bg")));
    }

    @Test
    public void shareThatCannotSaveSaysSo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.Group.STORAGE);
        // A plain file takes the folder's name, so the folder cannot be created and the save
        // fails.
        new File(Environment.getExternalStorageDirectory(), "GDTDOWNLOAD").createNewFile();
        click(detail(0), R.id.btnShare);
        waitFor(() -> "截图保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog must be dismissed on failure too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void answer(TrainScheduleDetailActivity d) {
        // Delivers a denial of both storage permissions to the permission library's fragment, as
        // if the user refused; idle then runs the posted callbacks.
        d.getFragmentManager().findFragmentByTag("XXPermissions").onRequestPermissionsResult(1024, Permission.Group.STORAGE,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
    }

    @Test
    public void shareRefusedForGoodLeadsToSettings() throws Exception {
        TrainScheduleDetailActivity d = detail(0);
        click(d, R.id.btnShare);
        answer(d);
        // With no rationale to show, the denial counts as permanent, so a toast asks for the
        // permission and the app's settings page opens.
        assertEquals("请打开存储权限", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(d).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.housekeeper.booking", settings.getAction() + " " + settings.getData());
    }

    @Test
    public void shareRefusedOnceDoesNothing() throws Exception {
        TrainScheduleDetailActivity d = detail(0);
        for (String p : Permission.Group.STORAGE) {
            // The rationale flags make the same denial count as a one-off refusal.
            shadowOf(d.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        click(d, R.id.btnShare);
        // Consumes whatever the click started, so the null check below covers only what the denial
        // starts.
        shadowOf(d).getNextStartedActivity();
        answer(d);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).getNextStartedActivity());
    }
}
