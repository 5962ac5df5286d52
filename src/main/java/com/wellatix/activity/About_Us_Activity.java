/*
 * Shows a fixed about page: it sets the header text, blanks the type label, and closes the page
 * when the back control is tapped.
 */
package com.wellatix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatix.R;

public class About_Us_Activity extends BaseActivity implements View.OnClickListener{

	private LinearLayout back_subsrcibe;
	private TextView title_text;
	private TextView type_text;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
   
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_layout);
        // This adds a second entry for the page to the shared list, alongside the one
        // BaseActivity.onCreate already added.
        allActivity.add(this); 
    }
    
    private void initwidget() 
    {
    	title_text=(TextView) findViewById(R.id.title_text);
    	title_text.setText("关于我们");
    	type_text=(TextView) findViewById(R.id.type_text);
    	type_text.setText("");
    	back_subsrcibe=(LinearLayout) findViewById(R.id.back_subsrcibe);
	}
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	// Views are looked up and the back listener bound on every resume rather than once in
    	// onCreate; binding again just replaces the same listener.
    	initwidget();
    	ClickListener();
    }

    private void ClickListener() 
    {
		back_subsrcibe.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_subsrcibe:
			this.finish();
			break;
		default:
			break;
		}
	}


	
   
}
