/*
 * Prints a text dump of the first screen the app shows when launched. The launch intent is
 * resolved from the installed package, its activity class is loaded by name and built through
 * setup, and then print walks the view tree depth-first from the window's decor view.
 */
package com.rensavan.kyber;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the phone does, not a test: the launcher intent of com.rensavan.kyber opens
 * its activity, and the screen that shows is printed. Run it with: mvn test -Dtest=Phone
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.rensavan.kyber");
        // asSubclass throws if the launcher names a class that is not an Activity.
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        View screen = Robolectric.buildActivity(activity, launcher).setup().get().getWindow().getDecorView();
        System.out.println("Screen: " + activity.getSimpleName());
        print(screen);
    }

    private static void print(View view) {
        // Skips a GONE or INVISIBLE view together with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The TextView check comes first, so Buttons and EditTexts print as text. An empty field
        // with hint H prints as "[H]", and with no hint as "[null]".
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.length() > 0 ? text.getText() : "[" + text.getHint() + "]";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ViewGroup) {
            // Children are visited in layout order, so the printed order matches the screen from
            // top to bottom.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
