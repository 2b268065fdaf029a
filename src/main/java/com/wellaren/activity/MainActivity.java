package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.stats.ForumAccountFragment;

/** The launcher: the account screen of the app's forum module. */
public class MainActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.configManager.config.ActionBarBgColor)));
		if (savedInstanceState == null)
		{
			refresh();
		}
	}

	/** Puts a fresh account screen, and with it a fresh options menu, in place. */
	public void refresh()
	{
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).configManager.config.forumModuleId);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 3: sign in, 7: sign up
		if (requestCode == 3 || requestCode == 7)
		{
			refresh();
		}
	}
}
