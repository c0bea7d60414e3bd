/*
 * Starts the app the way a device launcher would and checks that the splash screen hands off to
 * the note list after a delay. launch resolves the main launcher intent against the manifest,
 * loads the resolved class by name and drives it through the usual lifecycle. The test then
 * advances the paused main looper in two steps around the two-second mark, which pins the delay
 * from both sides.
 */
package com.garvebex.apps.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** The launcher activity the manifest names, created as the device's launcher would start it. */
    static Activity launch() throws ClassNotFoundException {
        // The package restriction limits resolution to this app's own launcher entries.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.garvebex.apps.notepad");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // asSubclass throws ClassCastException if the manifest names a class that is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start, resume and visible, so delayed work posted during onCreate is
        // queued on the main looper but has not run yet.
        return Robolectric.buildActivity(launcher, main).setup().get();
    }

    @Test
    public void splashOpensTheNoteListAfterTwoSecondsAndFinishes() throws Exception {
        Activity splash = launch();
        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.terms_title).getVisibility());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.btn_terms).getVisibility());

        // 1900 ms proves nothing starts early; the further 100 ms brings the total to exactly 2000
        // ms, when the next activity must have started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NoteList.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
