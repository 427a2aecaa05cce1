/*
 * Finds the launcher activity declared in the manifest, starts it the way the home screen would,
 * and prints a plain-text picture of it. setup() takes it through create, start and resume. Then
 * the visible view tree under the content root is walked and the first activity it asked to start
 * is reported. If the manifest has no launcher activity, get(0) throws IndexOutOfBoundsException
 * and the run fails.
 */
package com.renrera.cmcc.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the manifest's launcher activity as the host would and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        // The launcher intent is passed along so the activity sees the same intent a real launch
        // delivers.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher)
                .setup().get();
        System.out.println("Started " + name + " \"" + activity.getTitle() + "\"");
        print(activity.findViewById(android.R.id.content));
        // Shows whether the screen forwarded straight away, for example to a permission screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("Next activity asked for: " + (next == null ? "none" : next.getComponent().getClassName()));
    }

    private static void print(View view) {
        // Returning here skips a hidden view's whole subtree, so children of invisible groups are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else {
            // A leaf is printed as its id name plus either its text or, for anything that is not a
            // TextView, the resource name its image drawable was loaded from.
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": "
                    + (view instanceof TextView ? "text \"" + ((TextView) view).getText() + "\"" : "image "
                    + view.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId())));
        }
    }
}
