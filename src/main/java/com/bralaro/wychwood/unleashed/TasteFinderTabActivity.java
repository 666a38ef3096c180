/*
 * Builds a tab host whose two tabs each run a whole activity from an intent. The first tab, tagged
 * tastefinder, runs TasteFinderActivity and is the one shown on open; the second runs
 * BeersActivity.
 */
package com.bralaro.wychwood.unleashed;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The Taste Finder screen: one tab for the pub map, one for the beers.
 */
public class TasteFinderTabActivity extends TabActivity
{
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

        TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("tastefinder")
        		.setIndicator("Taste Finder")
        		.setContent(new Intent(this, TasteFinderActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("beers")
        		.setIndicator("Beers")
        		.setContent(new Intent(this, BeersActivity.class)));
  	}
}
