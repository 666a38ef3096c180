/*
 * Drives the app through its real entry point. launch resolves the launcher activity from the
 * package manager, click presses a view and returns the intent it started, and the tests compare
 * the targets of those intents. The second test feeds the gateway's own taste-finder intent into a
 * real TabActivity, which works only with the shadow overrides at the bottom of the file, listed
 * in its Config.
 */
package com.bralaro.wychwood.unleashed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/** Starts the app as the phone does, from the manifest's launcher, and presses each gateway button. */
@RunWith(RobolectricTestRunner.class)
public class GatewayActivityTest {

	@SuppressWarnings("unchecked")
	static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		return Robolectric.buildActivity(main, launch).setup().get();
	}

	/**
	 * Returns null when the click started nothing. getNextStartedActivity also takes the intent
	 * off the shadow's queue, so each call sees only starts made since the previous one.
	 */
	static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launcherShowsGatewayWhoseButtonsStartEachPart() throws Exception {
		Activity gateway = launch();
		assertTrue(gateway instanceof GatewayActivity);
		assertEquals(IGSetupActivity.class.getName(), click(gateway, R.id.innerGoblinButton).getComponent().getClassName());
		assertEquals(TasteFinderTabActivity.class.getName(), click(gateway, R.id.tasteFinderButton).getComponent().getClassName());
		assertEquals(TermsAndConditionsActivity.class.getName(), click(gateway, R.id.termsButton).getComponent().getClassName());
		Intent drinkAware = click(gateway, R.id.drinkAwareButton);
		assertEquals(Intent.ACTION_VIEW, drinkAware.getAction());
		assertEquals("http://www.drinkaware.co.uk", drinkAware.getDataString());
	}

	@Test
	@Config(shadows = { RealTabActivity.class, RealActivityGroup.class, RealTabHost.class, RealTabSpec.class, NoSdkSandbox.class })
	public void tasteFinderOpensBothTabs() throws Exception {
		Intent start = click(launch(), R.id.tasteFinderButton);
		// The tab activity is built from the intent the gateway button produced, so the test
		// follows the same route as a tap on the gateway.
		TabActivity tabs = Robolectric.buildActivity(TasteFinderTabActivity.class, start).setup().get();
		TabHost host = tabs.getTabHost();
		assertEquals(2, host.getTabWidget().getTabCount());
		assertEquals("Taste Finder", ((TextView) host.getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.title)).getText().toString());
		assertEquals("Beers", ((TextView) host.getTabWidget().getChildTabViewAt(1).findViewById(android.R.id.title)).getText().toString());
		// Right after setup the first tab's activity is current; setting tab 1 must switch the
		// local activity manager's current activity to the beers one.
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof TasteFinderActivity);
		host.setCurrentTab(1);
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof BeersActivity);
	}

	// Robolectric fakes tabs with its own shadows; these empty ones let the real tab code run.
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		/**
		 * Replaces this static check with one that returns false for every context and intent.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
