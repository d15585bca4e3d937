package solrivo.easycrypt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host here, Robolectric, at the launcher activity that the manifest names,
 * and prints what its screen shows. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Started " + launcher.getSimpleName() + ", titled: " + activity.getTitle());
        for(int id : new int[]{R.id.editInputPassword, R.id.editInputPasswordConfirm})
        {
            EditText field = (EditText) activity.findViewById(id);
            System.out.println("  " + activity.getResources().getResourceEntryName(id) + ": "
                    + (field.getVisibility() == View.VISIBLE ? "shown" : "hidden") + ", hint \"" + field.getHint() + "\"");
        }
        System.out.println("  ad banner: " + activity.findViewById(R.id.adView).getClass().getName());
    }
}
