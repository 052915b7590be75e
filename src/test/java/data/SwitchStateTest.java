/*
 * Checks SwitchState.shouldSwitch as a counter: with interval 3 it answers true on every third
 * unpaused call, and while paused it answers false without advancing elapsed.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SwitchStateTest {
    @Test
    public void switchesOnceEveryIntervalCallsAndNeverWhilePaused() {
        SwitchState s = new SwitchState();
        s.interval = 3;
        assertFalse(s.shouldSwitch());
        assertFalse(s.shouldSwitch());
        s.paused = true;
        assertFalse(s.shouldSwitch());
        assertFalse(s.shouldSwitch());
        // The two paused calls left elapsed at 2, so the next unpaused call completes the
        // interval.
        assertEquals(2, s.elapsed);
        s.paused = false;
        assertTrue(s.shouldSwitch());
        assertFalse(s.shouldSwitch());
        assertFalse(s.shouldSwitch());
        assertTrue(s.shouldSwitch());
    }
}
