/*
 * Keeps each account's name and password in a private preferences file, keyed by the module id
 * plus a suffix: module 1 gives "1.username" and "1.password".
 */
package com.wellaren.data.forum;

import android.content.Context;
import android.content.SharedPreferences;

/** The user name and password stored for each forum account; null clears. */
public final class CredentialStore
{
	private final SharedPreferences preferences;

	public CredentialStore(Context context)
	{
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUsername(ForumAccount account)
	{
		return preferences.getString(account.moduleId + ".username", null);
	}

	public String getPassword(ForumAccount account)
	{
		return preferences.getString(account.moduleId + ".password", null);
	}

	public void setUsername(ForumAccount account, String username)
	{
		// apply() updates the in-memory value at once and writes to disk later, so a get right
		// after the set already sees the new value.
		preferences.edit().putString(account.moduleId + ".username", username).apply();
	}

	public void setPassword(ForumAccount account, String password)
	{
		preferences.edit().putString(account.moduleId + ".password", password).apply();
	}
}
