/*
 * Shows the ig_help layout and closes when closeButton is called with the tapped View.
 */
package com.bralaro.wychwood.unleashed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class IGHelpActivity extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ig_help);
    }


    public void closeButton(View v) {
        this.finish();
    }
}
