package com.zalveren.miaopai;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start (README: `mvn -q test -Dtest=AppStart`), not a test: the stand-in server on a
 * free port, then the manifest's launcher activity, and every activity the app goes on to start,
 * each printed with its visible texts and saved as target/screens/N-Class.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRun.startServer();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int n = 1; intent != null && n <= 10; n++) {
            Activity activity = AppRun.launch(intent);
            if (n == 1) {
                AppRun.sendConnectivity();
            }
            AppRun.settle(1500);
            String name = activity.getClass().getSimpleName();
            File png = AppRun.screenshot(activity, new File("target/screens/" + n + "-" + name + ".png"));
            System.out.println("== " + activity.getClass().getName() + " (" + png + ")");
            for (String text : AppRun.texts(activity.getWindow().getDecorView())) {
                System.out.println("   " + text);
            }
            intent = AppRun.nextStarted(3000);
        }
    }
}
