/*
 * Prints, rather than tests, what a launch of HelloLua shows: it prepares the phone, starts the
 * game server, launches the activity, and dumps the window and any showing dialogs once at launch
 * and again after the intro's 2000 ms have passed. The view dump walks the tree recursively,
 * indenting two more spaces for each level and quoting the text of every TextView. At the end it
 * prints the messages logged for the native side and then stops the server.
 */
package com.welvavex.khbd360;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gameserver.GameServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (not one of the tests, run with -Dtest=Start): launches HelloLua from the manifest under
 * Robolectric, lets the clock run through the intro video, and prints what the screen shows and
 * what the game's native side received. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host.phone();
        // The server is started before launch, so that requests made during start-up can reach it;
        // it is stopped once the output has been printed.
        GameServer server = Host.startServer();
        HelloLua activity = Host.launch().get();
        print("launched", activity);
        // Advancing the clock by one full video length ends the intro, so the second dump shows
        // the game and its splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.VIDEO_MILLIS));
        print("after the intro video", activity);
        String received = Host.nativeCalls();
        System.out.println("== the game's native side received ==\n" + (received.isEmpty() ? "(nothing yet)" : received));
        server.stop();
    }

    private static void print(String moment, HelloLua activity) {
        System.out.println("== " + moment + " ==\nwindow:");
        print(activity.getWindow().getDecorView(), "  ");
        // getShownDialogs lists every dialog shown so far, including dismissed ones, which is why
        // isShowing() filters them.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog:");
                print(dialog.getWindow().getDecorView(), "  ");
            }
        }
    }

    private static void print(View view, String indent) {
        // A view that is GONE or INVISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so their labels are printed in quotes as well.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
