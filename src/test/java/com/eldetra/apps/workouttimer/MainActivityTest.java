/*
 * Checks a fresh launch: the main fragment exists, the toolbar shows the app name, and the
 * rest/start button is off.
 */
package com.eldetra.apps.workouttimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTheTimerScreen() {
        MainActivity activity = AppLauncher.launch().get();
        assertNotNull(activity.mainFragment);
        // Disabled because no rest time has been set yet; setting one enables it, as
        // TimerFragmentTest shows.
        assertFalse(activity.findViewById(R.id.btRestStart).isEnabled());
        assertNotNull(activity.findViewById(R.id.tvExercise_Label));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
    }
}
