/*
 * Opens each of the simpler screens on its own through Robolectric and checks what it shows or
 * starts; no test depends on another.
 */
package com.bralaro.wychwood.unleashed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The terms, beers and help screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void termsLoadIntoTermsView() {
		TermsAndConditionsActivity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
		WebView view = (WebView) terms.findViewById(R.id.TermsView);
		// The terms arrive through loadData as HTML text, so the shadow's last load data holds
		// both the markup and the mime type.
		assertTrue(shadowOf(view).getLastLoadData().data.contains("<h1>Terms and Conditions</h1>"));
		assertEquals("text/html", shadowOf(view).getLastLoadData().mimeType);
	}

	@Test
	public void beersListOpensEachBeerAndBackReturnsThenLeaves() {
		BeersActivity beers = Robolectric.buildActivity(BeersActivity.class).setup().get();
		int[] buttons = { R.id.viewGingerBeardButton, R.id.viewKingGoblinButton, R.id.viewHobGoblinButton, R.id.viewImperialRedButton,
				R.id.viewBlackwychButton, R.id.viewGoldButton, R.id.viewDrthirstysButton };
		String[] names = { "Ginger Beard", "King Goblin", "Hobgoblin", "Imperial Red", "Blackwych", "Gold", "Dr Thirsty's" };
		// Each button swaps that beer's view into the same activity, with no new start. Back swaps
		// the list in again, so the beer name view is gone and the button is found once more.
		for (int i = 0; i < buttons.length; i++) {
			beers.findViewById(buttons[i]).performClick();
			assertEquals(names[i], ((TextView) beers.findViewById(R.id.beerName)).getText().toString());
			beers.onBackPressed();
			assertNull(beers.findViewById(R.id.beerName));
			assertNotNull(beers.findViewById(buttons[i]));
		}
		assertFalse(beers.isFinishing());
		// Only back pressed on the list itself finishes the activity.
		beers.onBackPressed();
		assertTrue(beers.isFinishing());
	}

	@Test
	public void visitShopSendsShopUrl() {
		BeersActivity beers = Robolectric.buildActivity(BeersActivity.class).setup().get();
		// Visit shop starts a plain view intent on the shop address rather than a screen of the
		// app.
		beers.findViewById(R.id.visitShopButton).performClick();
		Intent shop = shadowOf(beers).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals("http://www.brewery.example/shop", shop.getDataString());
	}

	@Test
	public void beerViewShowsLayoutNamedByResourceOrGingerBeard() {
		// The Resource extra names the layout to show; without it, the layout checked second is
		// used by default.
		Intent intent = new Intent().putExtra("Resource", R.layout.beers_gold);
		BeerViewActivity gold = Robolectric.buildActivity(BeerViewActivity.class, intent).setup().get();
		assertEquals("Gold", ((TextView) gold.findViewById(R.id.beerName)).getText().toString());
		BeerViewActivity plain = Robolectric.buildActivity(BeerViewActivity.class).setup().get();
		assertEquals("Ginger Beard", ((TextView) plain.findViewById(R.id.beerName)).getText().toString());
	}

	@Test
	public void helpCloseButtonFinishes() {
		IGHelpActivity help = Robolectric.buildActivity(IGHelpActivity.class).setup().get();
		help.findViewById(R.id.closeButton).performClick();
		assertTrue(help.isFinishing());
	}
}
