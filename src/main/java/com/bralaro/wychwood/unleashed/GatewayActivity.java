/*
 * Serves as the entry screen. Three of its click handlers each start another screen: setup, the
 * tabbed taste finder, or the terms. A fourth opens an outside website through a view intent. Each
 * handler takes the clicked View, the signature the onClick layout attribute needs.
 */
package com.bralaro.wychwood.unleashed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class GatewayActivity extends Activity
{
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gateway);
  	}
	
	public void startInnerGoblin(View v)
	{
	  	// The explicit Intent names the target class, and no flags are set, so this screen stays
	  	// beneath the new one on the back stack.
	  	this.startActivity(new Intent(GatewayActivity.this, IGSetupActivity.class));
	}
	
	public void startTasteFinder(View v)
	{
	  	this.startActivity(new Intent(GatewayActivity.this, TasteFinderTabActivity.class));
	}
	
	public void showTerms(View v)
	{
		this.startActivity(new Intent(GatewayActivity.this, TermsAndConditionsActivity.class));
	}
	
	public void openDrinkAware(View v)
	{
        openWebURL("http://www.drinkaware.co.uk");
	}
	
	public void openWebURL(String inURL) 
	{
		  Intent browse = new Intent( Intent.ACTION_VIEW, Uri.parse( inURL ) );
		  this.startActivity( browse );
	}
	
}
