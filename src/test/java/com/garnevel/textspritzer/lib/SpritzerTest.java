/*
 * Drives a SpritzerTextView on Robolectric's paused main looper, advancing its clock by exact
 * milliseconds. It checks when each word appears, how the queue and index move, when completion
 * fires, and that a custom DelayStrategy changes the timing.
 */
package com.garnevel.textspritzer.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class SpritzerTest {

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void wordsStayForTheirDelayAndTheQueueIndexAndCompletionFollow() {
        SpritzerTextView view = new SpritzerTextView(RuntimeEnvironment.getApplication(), null);
        AtomicBoolean completed = new AtomicBoolean();
        view.setOnCompletionListener(() -> completed.set(true));
        view.setWpm(600);
        view.setSpritzText("  I see,\n everything ");
        assertEquals(0, view.getCurrentWordIndex());

        view.play();
        // Runs the undelayed post from play, which shows the first word.
        idleFor(0);
        assertEquals("I", view.getText().toString());
        assertEquals(1, view.getCurrentWordIndex());
        assertEquals(Arrays.asList("see,", "everything"), Arrays.asList(view.getSpritzer().getWordQueue().toArray()));

        // At 600 wpm one interval is 100 ms. "I" stays 1 interval, while "see," and "everything"
        // each stay 3 under the default strategy, as the steps below show.
        idleFor(100);
        assertEquals("see,", view.getText().toString());
        idleFor(299);
        assertEquals("see,", view.getText().toString());
        idleFor(1);
        assertEquals("everything", view.getText().toString());
        assertEquals(3, view.getCurrentWordIndex());
        assertTrue(view.getSpritzer().getWordQueue().isEmpty());

        // Completion comes one delay after the last word, when the next run finds the queue empty.
        idleFor(299);
        assertFalse(completed.get());
        idleFor(1);
        assertTrue(completed.get());
        assertFalse(view.getSpritzer().isPlaying());
    }

    @Test
    public void aSetDelayStrategyReplacesTheDefault() {
        SpritzerTextView view = new SpritzerTextView(RuntimeEnvironment.getApplication(), null);
        view.setWpm(600);
        view.setDelayStrategy(word -> 2);
        view.setSpritzText("everything. a");
        view.play();
        // Multiplier 2 at 600 wpm gives 200 ms for every word.
        idleFor(199);
        assertEquals("everything.", view.getText().toString());
        idleFor(1);
        assertEquals("a", view.getText().toString());
    }
}
