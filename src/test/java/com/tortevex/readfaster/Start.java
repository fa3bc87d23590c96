/*
 * Picks a launcher intent, or a share intent when the share property is set. It waits until the
 * editor no longer shows the loading text, then runs two more seconds of looper time so delayed
 * posts finish before it prints and draws. The decor view is drawn into a bitmap of its own size
 * after ended animations are cleared.
 */
package com.tortevex.readfaster;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (the README's start command, kept out of the plain test run): launches MainActivity
 * in Robolectric as a device launches the app, with -Dshare=TEXT shared to it if given, lets its
 * tasks finish, prints the action bar title and the Read page's text and writes the screen to
 * target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        String shared = System.getProperty("share");
        start(shared == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER) : share(shared));
        settle(() -> !editorText().equals("Reading the link..."));
        // This is looper time, not real time: delayed posts up to 2 s ahead run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Read page: " + editorText());
        View screen = activity.getWindow().getDecorView();
        clearEndedAnimations(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist; FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Robolectric draws no frames, so an animation that has ended can stay on its view; a device
     * would have cleared it.
     */
    private static void clearEndedAnimations(View view) {
        if (view.getAnimation() != null && view.getAnimation().hasEnded()) {
            view.clearAnimation();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Walks the whole view tree depth first.
                clearEndedAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
