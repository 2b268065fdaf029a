/*
 * Talks to the forum over HTTP and keeps one account object per module in memory. Every call goes
 * through request, which opens one connection to forumUrl plus a path, sends the latest cookie and
 * parses the answer envelope into a ForumResult. The cookie is shared state, overwritten by any
 * response that carries Set-Cookie, so the server-side session follows it; session itself is set
 * only by signIn. loadConfig and loadUser write what they receive into the account returned by
 * getAccount.
 */
package com.wellaren.service.forum;

import com.wellaren.config.ConfigManager;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.util.ErrorLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Client of the app's forum: HTTP requests answered with JSON {success, data, message}. The forum
 * keeps its session in a cookie.
 */
public final class ForumManager
{
	/** The signed-in session, null when none. */
	public String session;
	/** The cookie sent with each request. */
	public String cookies;

	private final ConfigManager.Config config;
	private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();

	public ForumManager(ConfigManager.Config config)
	{
		this.config = config;
	}

	/**
	 * Synchronized so that concurrent callers asking for the same id get one shared instance
	 * instead of each creating its own.
	 */
	public synchronized ForumAccount getAccount(long moduleId)
	{
		ForumAccount account = accounts.get(moduleId);
		if (account == null)
		{
			// peopleHidden is copied at creation, so a later config edit doesn't reach an account
			// that already exists.
			account = new ForumAccount(moduleId, config.forumPeopleHidden);
			accounts.put(moduleId, account);
		}
		return account;
	}

	public boolean hasSession()
	{
		return session != null;
	}

	/**
	 * The request is the same for every module; moduleId only picks the account, and on a refusal
	 * that account keeps its previous forumConfig.
	 */
	public void loadConfig(long moduleId) throws IOException, JSONException
	{
		ForumResult<JSONObject> result = request("/config", null);
		if (result.success)
		{
			ForumAccount.ForumConfig forumConfig = new ForumAccount.ForumConfig();
			// A missing key leaves the switch null, which ForumAccount reads as off.
			forumConfig.signUpEnabled = result.data.optString("signUpEnabled", null);
			forumConfig.guestPeopleEnabled = result.data.optString("guestPeopleEnabled", null);
			forumConfig.guestSearchEnabled = result.data.optString("guestSearchEnabled", null);
			forumConfig.messageEnabled = result.data.optString("messageEnabled", null);
			forumConfig.conversationEnabled = result.data.optString("conversationEnabled", null);
			getAccount(moduleId).forumConfig = forumConfig;
		}
	}

	/** Signs in and keeps the session; a refusal carries the forum's message and leaves no session. */
	public ForumResult<JSONObject> signIn(String username, String password) throws IOException, JSONException
	{
		ForumResult<JSONObject> result = request("/signin", "username=" + encode(username) + "&password=" + encode(password));
		// Any answer replaces session, so a refusal also drops an earlier one. If an accepted
		// answer lacks "session", getString throws before the assignment and session keeps its old
		// value.
		session = result.success ? result.data.getString("session") : null;
		return result;
	}

	/** Fills the account's user from the session; with no signed-in session there is no user. */
	public void loadUser(long moduleId) throws IOException, JSONException
	{
		ForumResult<JSONObject> result = request("/user", null);
		ForumAccount.ForumUser user = null;
		if (result.success)
		{
			user = new ForumAccount.ForumUser();
			// If a key is missing, getLong or getString throws, the assignment below is skipped
			// and the account keeps its previous user.
			user.userId = result.data.getLong("userId");
			user.userName = result.data.getString("userName");
			user.avatarUrl = result.data.optString("avatarUrl", null);
		}
		getAccount(moduleId).user = user;
	}

	/** Ends the session on the server; true when the forum ended a signed-in session. */
	public boolean signOut(long moduleId)
	{
		try
		{
			// An empty body, unlike null, makes this a POST. The session field and the account's
			// user are left as they are.
			return request("/signout", "").success;
		}
		catch (Exception e)
		{
			ErrorLog.log(e);
			return false;
		}
	}

	public ForumResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException
	{
		ForumResult<JSONObject> answer = request("/statistics", null);
		ForumResult<ForumStatistics> result = new ForumResult<ForumStatistics>();
		result.success = answer.success;
		result.message = answer.message;
		// On a refusal data stays null, and only the message carries the reason.
		if (answer.success)
		{
			result.data = new ForumStatistics();
			result.data.totalThreads = count(answer.data, "totalThreads");
			result.data.totalPosts = count(answer.data, "totalPosts");
			result.data.totalMembers = count(answer.data, "totalMembers");
			result.data.activeMembers = count(answer.data, "activeMembers");
			result.data.totalOnline = count(answer.data, "totalOnline");
			result.data.guestOnline = count(answer.data, "guestOnline");
		}
		return result;
	}

	/** GET, or POST of a form when there is a body. */
	private ForumResult<JSONObject> request(String path, String form) throws IOException, JSONException
	{
		// The path is joined to forumUrl with no separator added.
		HttpURLConnection connection = (HttpURLConnection) new URL(config.forumUrl + path).openConnection();
		if (cookies != null)
		{
			connection.setRequestProperty("Cookie", cookies);
		}
		if (form != null)
		{
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		try
		{
			// Reading a header sends the request and reads the response head. Only the last
			// Set-Cookie value is seen, and split keeps just its name=value part: "sid=abc;
			// Path=/" gives "sid=abc".
			String cookie = connection.getHeaderField("Set-Cookie");
			if (cookie != null)
			{
				cookies = cookie.split(";")[0];
			}
			// For an HTTP error status getInputStream throws IOException, so the JSON of such a
			// response is never parsed.
			JSONObject json = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
			ForumResult<JSONObject> result = new ForumResult<JSONObject>();
			result.success = json.getBoolean("success");
			result.data = json.optJSONObject("data");
			result.message = json.optString("message", null);
			return result;
		}
		finally
		{
			connection.disconnect();
		}
	}

	private static String encode(String value) throws IOException
	{
		// Form-encodes in UTF-8, so "a b&c" becomes "a+b%26c"; null is sent as an empty value.
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}

	private static Long count(JSONObject data, String name) throws JSONException
	{
		// isNull is true for a missing key and for JSON null alike, so either gives a null count.
		return data.isNull(name) ? null : data.getLong(name);
	}
}
