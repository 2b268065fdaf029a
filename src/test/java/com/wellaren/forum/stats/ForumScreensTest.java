/*
 * Drives the account and statistics screens under Robolectric against a ForumServer started per
 * test on a free port. The server reads a properties file that the tests edit to change the
 * forum's answers. BackgroundTask runs every task on one shared serial thread, so the helpers
 * control timing through it. block parks a task there until released, start uses it to let the
 * options menu form before any answer arrives, and waitFor polls with short sleeps while idling
 * the main looper so posted results reach the views. Rows are found and checked by their texts
 * inside a card.
 */
package com.wellaren.forum.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tv.channel.frequency.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.model.LabelValue;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.task.BackgroundTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import it.gmariotti.cardslib.library.view.CardViewNative;

import stub.forum.ForumServer;

/** The jobs of the two screens, from MainActivity and the statistics activity, against the forum stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumScreensTest
{
	/**
	 * Tests edit these properties after the server has started and expect later answers to follow
	 * them.
	 */
	private Properties data;
	private ForumServer server;
	private ApplicationContext app;
	private ForumAccount account;

	@Before
	public void startForum() throws Exception
	{
		data = ForumServer.load("stubs/forum-server/forum-data.properties");
		// Port 0 asks for any free port, and url() gives the address to reach it.
		server = new ForumServer(0, data);
		// Robolectric builds a new application for each test, and with it new managers and empty
		// preferences, so config edits and stored credentials don't carry over between tests.
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		app.configManager.config.forumUrl = server.url();
		// Module 1 is the id the rows are expected to pass as ARG_MODULE_ID (see assertStarted),
		// so the credentials stored here belong to that account.
		account = app.forumManager.getAccount(1);
	}

	@After
	public void stopForum()
	{
		server.stop();
	}

	@Test
	public void startShowsTheAccountScreenThemedByTheConfig() throws Exception
	{
		// Config edits made before start() apply, because the new activity reads the config as it
		// is created.
		app.configManager.config.PrimaryBgColor = "DARK";
		app.configManager.config.ActionBarBgColor = "#FF5722";
		MainActivity dark = start();
		assertEquals(app.getResources().getColor(R.color.theme_dark_bg), background(dark.findViewById(android.R.id.content), 0));
		// The action bar container's private mBackground holds the drawable set from
		// ActionBarBgColor; 0xFFFF5722 is that string parsed with full alpha.
		assertEquals(0xFFFF5722, ((ColorDrawable) field(dark.findViewById(android.support.v7.appcompat.R.id.action_bar_container), "mBackground")).getColor());

		app.configManager.config.PrimaryBgColor = "LIGHT";
		MainActivity light = start();
		assertEquals(app.getResources().getColor(R.color.theme_light_bg), background(light.findViewById(android.R.id.content), 0));
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(light, R.id.card_account));
	}

	@Test
	public void loadSignsInTheStoredUserAndFollowsTheForumsSwitches() throws Exception
	{
		// Set before start() so the load reads them. Sign-up off drops the Sign up row, guest
		// people on adds People for guests, and conversations off keeps Conversations out of the
		// member's rows below.
		data.setProperty("forum.signUpEnabled", "0");
		data.setProperty("forum.guestPeopleEnabled", "1");
		data.setProperty("forum.conversationEnabled", "0");
		// With a wrong stored password the load's sign-in is refused, and the screen stays a
		// guest's.
		storeCredentials("alice", "wrong");
		MainActivity refused = start();
		assertEquals(Arrays.asList("Account", "Sign in"), texts(refused, R.id.card_account));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(refused, R.id.card_forum));

		storeCredentials("alice", "wonderland");
		MainActivity signedIn = start();
		assertEquals(Arrays.asList("alice", "Messages", "Profile", "Sign out"), texts(signedIn, R.id.card_account));
	}

	@Test
	public void signInScreenStoresTheCredentialsAndTheAccountScreenShowsTheUser() throws Exception
	{
		MainActivity main = start();
		click(main, R.id.card_account, "Sign in");
		// 3 is one of the request codes on which MainActivity.onActivityResult reloads.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(3, started.requestCode);
		// Built from the started intent, so it carries the ARG_MODULE_ID under which the
		// credentials get stored.
		ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();

		signInWith(signIn, "alice", "wrong");
		// A refusal only toasts the forum's message and stores nothing.
		waitFor(() -> "Wrong user name or password.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(app.credentialStore.getUsername(account));

		signInWith(signIn, "alice", "wonderland");
		// The answer arrives on the background thread and onPostExecute runs through the looper,
		// so the test has to wait for finish().
		waitFor(signIn::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertEquals("wonderland", app.credentialStore.getPassword(account));

		// Delivering the result calls MainActivity.onActivityResult, which replaces the fragment;
		// the new load then shows the member's rows.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitFor(() -> texts(main, R.id.card_account).equals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out")));
	}

	@Test
	public void signOutAsksThenClearsTheUserTheCredentialsAndTheServerSession() throws Exception
	{
		storeCredentials("alice", "wonderland");
		MainActivity main = start();
		click(main, R.id.card_account, "Sign out");
		// The negative button must leave the user, the credentials and the screen untouched.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs whatever the dialog's click posted before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("alice", texts(main, R.id.card_account).get(0));
		assertEquals("alice", app.credentialStore.getUsername(account));

		click(main, R.id.card_account, "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> texts(main, R.id.card_account).equals(Arrays.asList("Account", "Sign in", "Sign up")));
		assertNull(app.credentialStore.getUsername(account));
		assertNull(app.credentialStore.getPassword(account));
		// no member is online any more: every open session is a guest's
		ForumStatistics statistics = app.forumManager.getStatistics(1).data;
		assertEquals(statistics.guestOnline, statistics.totalOnline);
	}

	@Test
	public void rowsStartTheirActivitiesWithTheirExtras() throws Exception
	{
		data.setProperty("forum.guestPeopleEnabled", "1");
		MainActivity guest = start();
		click(guest, R.id.card_account, "Sign up");
		ShadowActivity.IntentForResult signUp = shadowOf(guest).getNextStartedActivityForResult();
		// 7 is MainActivity's other reload code.
		assertEquals(7, signUp.requestCode);
		assertStarted(signUp.intent, "ForumSignUpActivity");
		assertStarted(clicked(guest, R.id.card_forum, "People"), "ForumPeopleActivity");
		assertStarted(clicked(guest, R.id.card_forum, "Statistics"), "ForumStatisticsActivity");

		storeCredentials("bob", "builder");
		// A new activity is needed because the stored credentials are only used when the screen
		// loads.
		MainActivity member = start();
		assertStarted(clicked(member, R.id.card_account, "Messages"), "ForumMessageActivity");
		assertStarted(clicked(member, R.id.card_account, "Conversations"), "ForumConversationActivity");
		Intent profile = clicked(member, R.id.card_account, "Profile");
		assertStarted(profile, "ForumProfileActivity");
		assertEquals("bob", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals(2, profile.getLongExtra("ARG_USER_ID", 0));
	}

	@Test
	public void searchShowsForMembersAndSubmitStartsTheSearch() throws Exception
	{
		MainActivity guest = start();
		// The options menu exists because start() holds the load back until the menu is built.
		assertFalse(shadowOf(guest).getOptionsMenu().findItem(R.id.menu_search).isVisible());

		storeCredentials("alice", "wonderland");
		MainActivity member = start();
		MenuItem search = shadowOf(member).getOptionsMenu().findItem(R.id.menu_search);
		assertTrue(search.isVisible());
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("channels", true);
		// Activities started by the screens are recorded on the application's shadow, which is
		// also where clicked() looks.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertStarted(intent, "ForumSearchActivity");
		assertEquals("channels", intent.getStringExtra("ARG_SEARCH_QUERY"));
		// Submitting a query is expected to collapse the search view again.
		assertFalse(search.isActionViewExpanded());
	}

	@Test
	public void refreshReloadsOnceAtATimeAndIconsContrastWithTheActionBar() throws Exception
	{
		storeCredentials("alice", "wonderland");
		app.configManager.config.ActionBarBgColor = "#FFEB3B";
		MainActivity main = start();
		MenuItem refresh = shadowOf(main).getOptionsMenu().findItem(R.id.menu_refresh);
		// By ColorUtils.getContrastColor's formula, #FFEB3B has brightness (255·299 + 235·587 +
		// 59·114) / 1000 = 220, at or above 128, so the icon is expected black.
		assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(refresh.getIcon()).getCreatedFromResId());

		ForumAccountFragment fragment = (ForumAccountFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
		Object card = ((CardViewNative) main.findViewById(R.id.card_account)).getCard();
		// The parked task holds the serial thread, so the load started by the refresh below stays
		// queued behind it.
		CountDownLatch busy = block();
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		Object load = field(fragment, "loadTask");
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		// A second refresh while the first load is still pending is expected to keep the same task
		// rather than start another.
		assertSame(load, field(fragment, "loadTask"));
		busy.countDown();
		// Waits until the load's answer has replaced the card object, compared by identity.
		waitFor(() -> card != ((CardViewNative) main.findViewById(R.id.card_account)).getCard());

		app.configManager.config.ActionBarBgColor = "#3F51B5";
		MainActivity dark = start();
		// #3F51B5 gives (63·299 + 81·587 + 181·114) / 1000 = 87, below 128, so the icon is
		// expected white.
		assertEquals(R.drawable.ic_search_white_24dp, shadowOf(shadowOf(dark).getOptionsMenu().findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
	}

	@Test
	public void statisticsShowTheServersCountsGroupedAndRefresh() throws Exception
	{
		// Adds 1200 threads of one post each. The expected 1,202 threads and 1,205 posts leave 2
		// threads and 5 posts coming from the data file itself, and the counts show grouped with
		// commas.
		for (int n = 3; n < 1203; n++)
		{
			data.setProperty("thread." + n, "Thread " + n + "|carol:A post.");
		}
		// A white bar is as bright as a colour gets, so the refresh icon is expected black.
		app.configManager.config.ActionBarBgColor = "#FFFFFF";
		ForumStatisticsActivity activity = startStatistics();
		assertEquals(Arrays.asList("Statistics", "Threads", "1,202", "Posts", "1,205", "Members", "3", "Active members", "3", "Users online", "1", "Guests online", "1"),
				texts(activity, R.id.card_statistics_stats));
		MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh);
		assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(refresh.getIcon()).getCreatedFromResId());

		// A fourth member; after the refresh the Members count should change from 3 to 4.
		data.setProperty("member.4", "dave:diver");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> texts(activity, R.id.card_statistics_stats).contains("4"));

		// a row shows at most 20 characters; a tap toasts the whole value
		ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// The card is an inner class, so it needs the fragment instance to be created.
		ForumStatisticsFragment.StatisticsListCard card = fragment.new StatisticsListCard(app);
		card.items = Arrays.asList(labelValue("Posts", "123,456,789,012,345,678"));
		card.w();
		((CardViewNative) activity.findViewById(R.id.card_statistics_stats)).a(card);
		assertEquals(Arrays.asList("Statistics", "Posts", "123,456,789,012,345..."), texts(activity, R.id.card_statistics_stats));
		click(activity, R.id.card_statistics_stats, "Posts");
		assertEquals("123,456,789,012,345,678", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedStatisticsShowTheEmptyViewAndTheForumsMessage() throws Exception
	{
		// With guest statistics refused, the screen is expected to hide the card, show the empty
		// view and toast the forum's message.
		data.setProperty("forum.guestStatisticsEnabled", "0");
		ForumStatisticsActivity activity = startStatistics();
		assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
		assertEquals("Sign in to see the statistics.", ShadowToast.getTextOfLatestToast());
	}

	private ForumStatisticsActivity startStatistics() throws Exception
	{
		// 1L keeps the extra a long; an int extra would make getLongExtra return its default of 0.
		Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
		final ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		// Waits for either outcome, a filled card or the empty view.
		waitFor(() -> activity.findViewById(R.id.card_statistics_stats).getVisibility() == View.VISIBLE || activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		return activity;
	}

	private void storeCredentials(String username, String password)
	{
		app.credentialStore.setUsername(account, username);
		app.credentialStore.setPassword(account, password);
	}

	private static void signInWith(Activity signIn, String username, String password)
	{
		((EditText) signIn.findViewById(R.id.username)).setText(username);
		((EditText) signIn.findViewById(R.id.password)).setText(password);
		// performClick runs onClick at once and only queues the task, so callers wait for its
		// answer.
		signIn.findViewById(R.id.sign_in).performClick();
	}

	/** Holds the tasks' queue until the latch counts down. */
	private static CountDownLatch block()
	{
		final CountDownLatch latch = new CountDownLatch(1);
		// Uses the same serial executor as the screens' tasks, so every task started after this
		// one waits until the latch is released.
		new BackgroundTask()
		{
			protected Object doInBackground()
			{
				try
				{
					// Gives up after 5 s, so a test that never counts down is held no longer than
					// that.
					return latch.await(5, TimeUnit.SECONDS);
				}
				catch (InterruptedException e)
				{
					return null;
				}
			}
		}.execute();
		return latch;
	}

	private static void click(Activity activity, int cardId, String label)
	{
		ViewGroup card = (ViewGroup) activity.findViewById(cardId);
		// Only the card's direct children are searched, and a row matches when one of its texts
		// equals the label exactly.
		for (int n = 0; n < card.getChildCount(); n++)
		{
			if (texts(card.getChildAt(n)).contains(label))
			{
				card.getChildAt(n).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	private Intent clicked(Activity activity, int cardId, String label)
	{
		click(activity, cardId, label);
		return shadowOf(app).getNextStartedActivity();
	}

	private static void assertStarted(Intent intent, String activity)
	{
		// Every row is expected to pass ARG_MODULE_ID 1 to the activity it starts.
		assertEquals("com.wellaren.activity.forum." + activity, intent.getComponent().getClassName());
		assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
	}

	private static int background(View content, int child)
	{
		// The given child of the content view is the root that received the theme's background
		// colour.
		return ((ColorDrawable) ((ViewGroup) content).getChildAt(child).getBackground()).getColor();
	}

	private static Object field(Object owner, String name) throws Exception
	{
		// getDeclaredField sees only the object's own class, not fields of its superclasses.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static LabelValue labelValue(String label, String value)
	{
		LabelValue labelValue = new LabelValue();
		labelValue.label = label;
		labelValue.value = value;
		return labelValue;
	}

	private MainActivity start() throws Exception
	{
		// as on a device, the options menu is built before the load's answers come in
		CountDownLatch answers = block();
		// setup() runs the activity through create, start and resume while the load is held back.
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets the options menu and any other posted work form before answers are released.
		shadowOf(Looper.getMainLooper()).idle();
		answers.countDown();
		waitFor(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
		// Runs what the shown card posted, so menu visibility and icons reflect the loaded state.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// At most 500 rounds of 20 ms, about 10 s, idling the main looper after each sleep.
		for (int n = 0; n < 500 && !condition.getAsBoolean(); n++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more so that a timeout fails as an assertion.
		assertTrue(condition.getAsBoolean());
	}

	/** The texts a card shows: its title, then each row's label and value. */
	private static List<String> texts(Activity activity, int cardId)
	{
		return texts(activity.findViewById(cardId));
	}

	private static List<String> texts(View view)
	{
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts)
	{
		// Unlike StartApp's print, this ignores visibility, so hidden views' texts are collected
		// too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			texts.add(((TextView) view).getText().toString());
		}
		for (int n = 0; view instanceof ViewGroup && n < ((ViewGroup) view).getChildCount(); n++)
		{
			collect(((ViewGroup) view).getChildAt(n), texts);
		}
	}
}
