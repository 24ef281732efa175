/*
 * Robolectric tests for the AR path. The first clicks the start screen's AR entry with and then
 * without an active network. The second stores the model's URL and length as user data, leaves
 * half of the model on disk, and opens the loading screen. It then waits for the screen to report
 * done and checks the file, the progress shown and the device code that the test server records.
 */
package com.Priverel.GiftMarkeyNew.activity;

import static com.Priverel.GiftMarkeyNew.activity.GiftCardAllActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ProgressBar;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.Stand;
import com.Priverel.GiftMarkeyNew.UnityPlayerNativeActivity;
import com.Priverel.GiftMarkeyNew.util.Helper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** AR: the start screen's entry needs a network; the AR model downloads, resuming a partial file, and is reported. */
@RunWith(RobolectricTestRunner.class)
public class ARLoadingActivityTest {

	@Test
	public void arEntryOpensUnityOnlyWhenOnline() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.layout_start_ar).performClick();
		assertEquals(UnityPlayerNativeActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		// With the active network cleared, the same click starts nothing and shows a toast
		// instead.
		shadowOf((ConnectivityManager) start.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start.findViewById(R.id.layout_start_ar).performClick();
		assertNull(shadowOf(start).getNextStartedActivity());
		assertEquals("请检查网络是否已经连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theModelDownloadResumesAndIsReported() throws Exception {
		// The model is a file that the test server also serves; the lxq.data property can change
		// where the tests find it.
		byte[] model = Files.readAllBytes(Paths.get(System.getProperty("lxq.data", "stubs/data"), "images", "scene_ar.png"));
		MyAppliction app = (MyAppliction) RuntimeEnvironment.getApplication();
		app.setUserData("ARAndroidModelPath", Constants.SERVER + "/images/scene_ar.png");
		app.setUserData("ARAndroidLength", model.length);
		app.updateUserData();
		StubServer server = Stand.server();
		// A first half already on disk (zeros here, to tell it from a fresh download) is kept; the rest is fetched.
		File saved = new File(Environment.getExternalStorageDirectory(), "lxq/Androidstreamed.unity3d");
		saved.getParentFile().mkdirs();
		byte[] resumed = model.clone();
		Arrays.fill(resumed, 0, model.length / 2, (byte) 0);
		// For an odd length, model.length / 2 rounds down. The same count is zeroed and written,
		// so the saved file ends exactly where the zeros end.
		Files.write(saved.toPath(), Arrays.copyOf(resumed, model.length / 2));

		ARLoadingActivity loading = Robolectric.buildActivity(ARLoadingActivity.class).setup().get();
		Stand.waitUntil(() -> "加载完成".equals(text(loading, R.id.tv_info)));
		// The file equals resumed only if the saved half was kept and the rest was appended from
		// that offset.
		assertArrayEquals(resumed, Files.readAllBytes(saved.toPath()));
		// The bar reaches the full byte count, which includes the half that was already saved.
		assertEquals(model.length, ((ProgressBar) loading.findViewById(R.id.progressBar)).getProgress());
		assertEquals("100.0%", text(loading, R.id.tv_pro));
		// The device code may reach the server after the done text appears, so the test waits for
		// it.
		Stand.waitUntil(() -> server.deviceCodes().contains(Helper.getMac(app)));

		// The whole model on disk: done at once.
		assertEquals("加载完成", text(Robolectric.buildActivity(ARLoadingActivity.class).setup().get(), R.id.tv_info));
	}
}
