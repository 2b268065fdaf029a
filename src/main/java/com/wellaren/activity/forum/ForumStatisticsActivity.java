/*
 * Fills the whole content with the statistics fragment, after colouring the action bar from the
 * config, and hands the fragment the launching intent's extras unchanged as its arguments.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.stats.ForumStatisticsFragment;

/** Hosts the statistics screen for the intent's ARG_MODULE_ID. */
public class ForumStatisticsActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// the fragment colours its icons against this
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(((ApplicationContext) getApplicationContext()).configManager.config.ActionBarBgColor)));
		// After recreation the fragment manager restores the fragment itself, and a new replace
		// would throw that restored one away.
		if (savedInstanceState == null)
		{
			ForumStatisticsFragment fragment = new ForumStatisticsFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
	}
}
