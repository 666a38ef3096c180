/*
 * Shows one beer page chosen by the launching intent: the "Resource" extra gives a layout id,
 * falling back to the gingerbeard layout when absent, and that layout becomes the whole screen.
 */
package com.bralaro.wychwood.unleashed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class BeerViewActivity extends Activity
{
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        int iGetResourceId = this.getIntent().getIntExtra("Resource", R.layout.beers_gingerbeard);

        LayoutInflater lInflate = (LayoutInflater) this.getSystemService(
        		Context.LAYOUT_INFLATER_SERVICE);

        // A null root means the inflated layout is not attached to any parent.
        View view = lInflate.inflate(iGetResourceId, null);

        setContentView(view);
	}
}
