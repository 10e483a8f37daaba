package com.teltano.buzzer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, with Robolectric as its host: the application and the launcher
 * activity from the manifest, brought to resumed. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> activityClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        Fragment screen = activity.getFragmentManager().findFragmentById(R.id.game_play_fragment_container);
        System.out.println(RuntimeEnvironment.getApplication().getClass().getSimpleName() + " started "
                + activity.getClass().getSimpleName() + ", resumed: screen " + screen.getTag()
                + " (" + screen.getClass().getSimpleName() + ")");
    }
}
