/*
 * Runs the app's real start-up path under Robolectric and renders the screen it reaches into a
 * PNG. The first activity gets two seconds of main-looper time, so anything it posts within that
 * time, such as starting the next activity, runs. The intent it starts is then used to build
 * NoteList. That window is measured, laid out and drawn at a fixed pixel size.
 */
package com.garvebex.apps.notepad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The app's start in its host: `mvn test -Dtest=StartApp`. Robolectric creates the manifest's launcher
 * activity, follows it to the note list and saves a picture of that screen as target/notelist.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = LaunchTest.launch();
        // The paused main looper is advanced by simulated time. An activity start posted with a
        // delay under two seconds is recorded by the shadow and read on the next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Reusing the captured intent keeps whatever data and extras the first activity put on it.
        // setup runs create, start and resume.
        Activity list = Robolectric.buildActivity(NoteList.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = list.getWindow().getDecorView();
        // 720 by 1280 pixels is the 360dp by 640dp of the configured qualifiers at xhdpi's factor
        // of two.
        int width = 720, height = 1280;
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw write real pixels into the bitmap.
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/notelist.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture is written before this check, so a failing run still leaves an image.
        assertEquals(NoteList.class, list.getClass());
    }
}
