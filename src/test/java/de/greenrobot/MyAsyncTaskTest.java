/*
 * Checks that a background task's progress dialog and its failure handling move from one activity
 * instance to its replacement after a configuration change. TaskActivity passes its helper through
 * the non-configuration instance, so the recreated activity builds its helper from the old one.
 * The task blocks on a latch until after recreation and is then released to fail. progressOwner
 * reports which activity the newest progress dialog belongs to, so the assertions can tell the two
 * instances apart.
 */
package de.greenrobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyAsyncTaskTest {

    /** Hands its running tasks on to the activity that replaces it. */
    public static class TaskActivity extends Activity {
        /**
         * Created anew in every onCreate and handed to the next instance through
         * onRetainNonConfigurationInstance.
         */
        MyAsyncTaskActivityHelper helper;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // On first creation getLastNonConfigurationInstance returns null, so there is no
            // predecessor; after recreate it is the previous activity's helper.
            helper = new MyAsyncTaskActivityHelper(this, (MyAsyncTaskActivityHelper) getLastNonConfigurationInstance());
        }

        @Override
        public Object onRetainNonConfigurationInstance() {
            return helper;
        }

        @Override
        protected void onDestroy() {
            helper.onDestroy();
            super.onDestroy();
        }
    }

    @Test
    public void progressAndErrorSurviveRecreatedActivity() throws Exception {
        ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class).setup();
        TaskActivity first = controller.get();
        CountDownLatch serverDown = new CountDownLatch(1);
        MyAsyncTask<Void, Void, String> task = new MyAsyncTask<Void, Void, String>(first, "Bestellung") {
            @Override
            protected String doInBackground2(Void[] params) throws Exception {
                // Keeps the task running while the activity is recreated; without the latch it
                // could fail before the handover and the second-owner check would prove nothing.
                serverDown.await();
                throw new IOException("Verbindung abgebrochen");
            }
        };
        task.initProgress(android.R.string.untitled);
        task.setFinishAfterError(true);
        first.helper.addTask(task);
        task.execute();
        assertSame(first, progressOwner());

        // recreate retains the non-configuration instance, destroys the first activity and creates
        // the second, which is where the handover happens.
        controller.recreate();
        TaskActivity second = controller.get();
        assertNotSame(first, second);
        assertSame(second, progressOwner());

        serverDown.countDown();
        // get only waits for the background part; the main looper is idled afterwards so callbacks
        // posted to it run before the dialogs are inspected.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(progressOwner());
        assertTrue(task.isFailed());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        // Only the start of the message is fixed; the rest is not checked.
        assertTrue(shadowOf(error).getMessage().toString().startsWith("Keine Verbindung zum Server"));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The error is confirmed after recreation, so with finish-after-error set it is the second
        // activity that is expected to finish.
        assertTrue(second.isFinishing());
    }

    /** The activity the latest progress dialog was made for. */
    private static Context progressOwner() {
        // Earlier progress dialogs stay in the shown list, so the last ProgressDialog is taken;
        // get throws if none was ever shown.
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog)
                .reduce((a, b) -> b).get();
        // The dialog's context wraps the activity, so unwrapping one level gives it for identity
        // checks; a dismissed dialog yields null, which the post-failure assertion relies on.
        return progress.isShowing() ? ((ContextWrapper) progress.getContext()).getBaseContext() : null;
    }
}
