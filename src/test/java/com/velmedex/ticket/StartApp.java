/*
 * Runs the app once to be looked at rather than to assert anything. It lets the main looper drain
 * after MainActivity is set up, walks the window's view tree printing each visible text, then
 * renders the decor view into a bitmap. The finally block destroys the activity and stops the
 * server even when drawing or writing the file throws, so port 18089 is freed.
 */
package com.velmedex.ticket;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velmedex.ticket.ui.act.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import ticketserver.TicketServer;

/**
 * The start (mvn -B test -Dtest=StartApp): the host's part. Starts the ticket server stand-in on
 * 127.0.0.1:18089, launches MainActivity, prints the texts on screen and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = TicketServer.start(18089, "stubs/ticketserver/timetable.txt");
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            // idle runs only the tasks already due on the paused clock; delayed ones stay queued.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = app.get().getWindow().getDecorView();
            print(screen);
            // The bitmap takes the decor view's laid-out size. Native graphics mode is what gives
            // draw real pixels to compress.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            app.destroy();
            server.stop(0);
        }
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is hidden. Empty texts are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        // Checking instanceof in the loop condition ends the loop at once for leaf views. Children
        // are printed depth-first, after their parent.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
