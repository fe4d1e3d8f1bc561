/*
 * Walks the app's own chain of screens under Robolectric and prints what each shows. It builds the
 * launch activity, prints its visible texts, lets the main looper run five seconds and prints any
 * dialogs still showing. It then builds whatever activity the current one started and repeats.
 */
package com.tencent.tmgp.xmjgm1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of the README's start command, left out of the test run: Android starts the
 * launcher, the main looper runs, and each screen the app opens by itself is followed and printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        Activity activity = Robolectric.buildActivity(OverSeaFaceActivity.class).setup().get();
        // Ends when a screen starts nothing, or after ten screens, so activities that keep
        // starting one another cannot loop forever.
        for (int screens = 0; activity != null && screens < 10; screens++) {
            print("screen " + activity.getClass().getName(), activity.getWindow().getDecorView());
            // Runs delayed posts on the paused main looper, such as the launch screen's timer;
            // these are what may show dialogs or start the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The shown-dialogs list can still hold dismissed dialogs, so only those on screen
                // are printed.
                if (dialog.isShowing()) {
                    print("  dialog " + dialog.getClass().getName(), dialog.getWindow().getDecorView());
                }
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            // getNextStartedActivity hands each intent out once. The class is loaded by its
            // component name and built with the intent so its extras arrive, and a null intent
            // ends the walk.
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void print(String title, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println(title + " " + texts);
    }

    /**
     * Depth-first walk that collects non-empty TextView texts, buttons included, in layout order;
     * a view that is not VISIBLE is skipped with its whole subtree.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
