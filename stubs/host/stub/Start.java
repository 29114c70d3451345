/*
 * STAND-IN for the Android device: Robolectric hosts the app here. Start launches the stand-in
 * gateway on a free loopback port, starts the manifest's launcher activity, types the gateway's
 * address and the seeded account (admin / admin) into the login screen's own views, presses Login,
 * and prints what the screen that opens shows. Run it with: mvn -B -q test -Dtest=Start
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belrania.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Gateway gateway = new Gateway(0);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.belrania.app");
		Activity login = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		login.findViewById(R.id.server_config_btn).performClick();
		((EditText) login.findViewById(R.id.et_ip)).setText(InetAddress.getLoopbackAddress().getHostAddress());
		((EditText) login.findViewById(R.id.et_port)).setText(String.valueOf(gateway.getPort()));
		login.findViewById(R.id.btn_ip).performClick();
		((EditText) login.findViewById(R.id.et_username)).setText("admin");
		((EditText) login.findViewById(R.id.et_passwords)).setText("admin");
		login.findViewById(R.id.btn_login).performClick();
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(login).getNextStartedActivity();
		}
		Activity home = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		System.out.println("Screen: " + home.getClass().getSimpleName());
		System.out.println("User: " + ((TextView) home.findViewById(R.id.tv_username)).getText());
		System.out.println("Group: " + ((TextView) home.findViewById(R.id.tv_usertype)).getText());
		GridView grid = (GridView) home.findViewById(R.id.gv_main);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			System.out.println("Grid " + (i + 1) + ": " + home.getString((Integer) grid.getAdapter().getItem(i)));
		}
		gateway.close();
	}
}
