/*
 * Builds the shared managers once at app start. ConfigManager comes first because ForumManager
 * takes its Config, and activities reach all of them by casting getApplicationContext().
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.config.ConfigManager;
import com.wellaren.data.forum.CredentialStore;
import com.wellaren.service.forum.ForumManager;

public final class ApplicationContext extends Application
{
	public ConfigManager configManager;
	public ForumManager forumManager;
	public CredentialStore credentialStore;

	@Override
	public void onCreate()
	{
		super.onCreate();
		configManager = new ConfigManager(this);
		forumManager = new ForumManager(configManager.config);
		credentialStore = new CredentialStore(this);
	}
}
