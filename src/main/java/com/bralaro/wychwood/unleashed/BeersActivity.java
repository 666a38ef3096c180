/*
 * Shows a beer list in which each view handler swaps the whole screen to one beer's layout through
 * displayBeer, which sets expandedBeer. Back from a beer restores the list instead of leaving, and
 * only a back press from the list goes to the default handling. A shop button opens a web page
 * through a view intent.
 */
package com.bralaro.wychwood.unleashed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class BeersActivity extends Activity
{
	Dialog d;
	/**
	 * True while a single beer's layout is showing; onBackPressed reads it to choose between
	 * returning to the list and leaving.
	 */
	boolean expandedBeer = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

        setContentView(R.layout.beers);
  	}
    
	public void buttonVisitShop(View v) 
	{		
		openWebURL("http://www.brewery.example/shop");
	} 
		
	public void openWebURL(String inURL) 
	{
		  // ACTION_VIEW on an http Uri lets the system pick a handler; startActivity throws
		  // ActivityNotFoundException if none exists.
		  Intent browse = new Intent( Intent.ACTION_VIEW, Uri.parse( inURL ) );
		  this.startActivity( browse );
	}
	
	/**
	 * Swaps the content view rather than starting an activity, so the list and the detail share
	 * this activity and its back handling.
	 */
	public void    displayBeer( int  layout_id )
	{
	  this.expandedBeer = true;
	  this.setContentView( layout_id );
	}
	
	public void viewGingerBeard(View v)
	{
		this.displayBeer( R.layout.beers_gingerbeard );
	}
	
	public void viewKingGoblin(View v)
	{
		this.displayBeer( R.layout.beers_kinggoblin );
	}
	
	public void viewHobGoblin(View v)
	{
		this.displayBeer( R.layout.beers_hobgoblin );
	}
	
	public void viewImperialRed(View v)
	{
		this.displayBeer( R.layout.beers_imperialred );
	}
	
	public void viewBlackwych(View v)
	{
		this.displayBeer( R.layout.beers_blackwych );
	}
	
	public void viewGold(View v)
	{
		this.displayBeer( R.layout.beers_gold );
	}
	
	public void viewDrthirstys(View v)
	{
		this.displayBeer( R.layout.beers_drthirstys );
	}
	
	@Override
    public void onBackPressed()
	{
		if (!this.expandedBeer)
    	{
    		super.onBackPressed();
    	}
    	else
    	{
    		// Setting the list layout again creates fresh views, so the list's earlier scroll
    		// position is not kept.
    		this.setContentView( R.layout.beers );
    		this.expandedBeer = false;
    	}

	}	
	
}
