/*
 * Reads the whole config resource into one string, parses it as JSON and copies the keys it needs
 * into the public Config. Bad JSON or a missing key ends in IllegalStateException, so construction
 * fails.
 */
package com.wellaren.config;

import android.content.Context;

import com.tv.channel.frequency.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Scanner;

/** Reads the app's config file, res/raw/config.json. */
public final class ConfigManager
{
	public final Config config = new Config();

	public ConfigManager(Context context)
	{
		try
		{
			// The \\A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token.
			JSONObject json = new JSONObject(new Scanner(context.getResources().openRawResource(R.raw.config), "UTF-8").useDelimiter("\\A").next());
			config.PrimaryBgColor = json.getString("PrimaryBgColor");
			config.ActionBarBgColor = json.getString("ActionBarBgColor");
			JSONObject forum = json.getJSONObject("forumModule");
			config.forumModuleId = forum.getLong("id");
			config.forumUrl = forum.getString("url");
			config.forumPeopleHidden = forum.getBoolean("peopleHidden");
		}
		catch (JSONException e)
		{
			throw new IllegalStateException("Unreadable config file", e);
		}
	}

	/**
	 * The fields stay mutable, and this same instance is handed to ForumManager, so a change here
	 * reaches the next request.
	 */
	public static final class Config
	{
		/** "DARK" for the dark screens, anything else for the light ones. */
		public String PrimaryBgColor;
		public String ActionBarBgColor;
		/** The app's forum module. */
		public long forumModuleId;
		public String forumUrl;
		public boolean forumPeopleHidden;
	}
}
