/*
 * Shows a forum account screen as two card lists: an account card whose rows follow the sign-in
 * state and forum config, and a forum card with people and statistics rows. A background task
 * loads the forum config if it is missing and, when no user is loaded, signs in with stored
 * credentials before loading the user. When the task finishes, both cards are rebuilt, the options
 * menu is invalidated and the progress bar fades out. The menu offers refresh, which restarts the
 * load only when none is running, and a search field whose submitted query opens a search
 * activity. Tapping a row starts another forum activity keyed by moduleId, and sign-out clears
 * local state, ends the session in the background and refreshes MainActivity.
 */
package com.wellaren.forum.stats;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.forum.BaseFragment;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tv.channel.frequency.R;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both SearchView listeners so the action-bar search field reports its submit and close
 * events back to this fragment.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener
{
	/**
	 * Read from the fragment arguments in onActivityCreated, and passed as ARG_MODULE_ID to every
	 * activity this screen starts.
	 */
	protected long moduleId;
	protected ApplicationContext appContext;
	/**
	 * The menu, both cards and the click handlers read their sign-in state, user and forum config
	 * from this object.
	 */
	private ForumAccount account;

	// Menu
	protected MenuItem searchItem = null;
	/**
	 * Assigned only when the search item is shown.
	 */
	private SearchView searchView;

	private CardViewNative accountCard;
	private CardViewNative forumCard;

	// Load account task
	private LoadAccountTask loadTask;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		// The application object must be an ApplicationContext, or this cast throws
		// ClassCastException.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = null;
		// The string "DARK" picks the dark layout and any other value picks the light one. A null
		// PrimaryBgColor throws here, because equals is called on it.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
		{
			// Inflated with no parent, so the view is not attached here; the fragment manager
			// attaches the returned view.
			view = inflater.inflate(R.layout.forum_account_dark, null);
		}
		else
		{
			view = inflater.inflate(R.layout.forum_account_light, null);
		}
		return view;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Get Data
		moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		// This must come before the task starts, since loadData and both cards dereference
		// account.
		account = appContext.forumManager.getAccount(moduleId);

		// Get Activty Elements
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		// Both cards stay hidden until the first load finishes, and onPostExecute then makes them
		// visible.
		accountCard.setVisibility(View.GONE);

		// The cards are looked up through the activity rather than getView(), so these ids must be
		// unique in the activity's whole view tree.
		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// Task
		loadTask = new LoadAccountTask();
		// A load starts on every onActivityCreated, including after the activity is recreated.
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// This runs again after each load because of supportInvalidateOptionsMenu, so visibility
		// and icons are recomputed from the new account state.
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		try
		{
			// get menu items
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);

			// Hide search item
			if ((!account.isGuestSearchEnabled() && !account.isSignedIn()) || !(getActivity() instanceof MainActivity))
			{
				// Hidden when guests may not search and the user is signed out, or when the host
				// is not MainActivity. For example, with guest search off and the user signed out,
				// search is hidden even inside MainActivity.
				searchItem.setVisible(false);
			}
			else
			{
				searchItem.setVisible(true);

				// The action view must be the support SearchView. A failed cast is caught by the
				// outer catch, which also skips the icon tinting below.
				searchView = (SearchView) searchItem.getActionView();
				try
				{
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));

					SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					if (null != searchManager)
					{
						// Searchable info comes from the hosting activity's component, so the
						// system search configuration for that activity applies to this field.
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}

					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				}
				catch (Exception e)
				{
					ErrorLog.log(e);
				}

				// When ColorUtils reports white as the contrast color for the action-bar
				// background, white icons are used, and any other result gives black ones. Icons
				// are only set in this branch, so with search hidden the refresh item keeps its
				// menu-resource icon.
				if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE)
				{
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				}
				else
				{
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, including a bad color string from parseColor, is logged, and the menu
			// keeps whatever state it had reached.
			ErrorLog.log(e);
		}

	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_refresh:
				// A refresh tapped while a load is still running is ignored, so two refresh loads
				// never overlap.
				if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED)
				{
					// Task
					loadTask = new LoadAccountTask();
					loadTask.execute();
				}
				break;
		}

		// Refresh also falls through to the superclass result rather than returning true itself.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 111 reloads. Unlike refresh, this starts a load whether or not one is
		// running, and loadTask then refers to the newest one.
		if (requestCode == 111)
		{
			// Task
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}

	/**
	 * Returning false lets the SearchView perform its default close behaviour of clearing and
	 * collapsing the field.
	 */
	public boolean onClose()
	{
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String s)
	{
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		// The raw query string is forwarded unchanged together with the module id.
		intent.putExtra("ARG_SEARCH_QUERY", s);
		appContext.startActivity(intent);

		// The field is collapsed after submission. Returning true tells SearchView the query was
		// handled, so it does not launch its own search intent.
		searchItem.collapseActionView();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String s)
	{

		// Returning false leaves text changes to SearchView's default handling.
		return false;
	}

	/**
	 * Sets the progress bar to GONE once the fade ends. Without fillAfter, a finished animation
	 * would restore the bar's look, so this keeps it hidden and frees its layout space.
	 */
	final class FadeOutListener implements Animation.AnimationListener
	{
		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar bar)
		{
			this.progressBar = bar;
		}

		@Override
		public void onAnimationStart(Animation animation)
		{
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * onPostExecute ignores the Boolean from loadData, so the cards are rebuilt after a failed
	 * load too and show whatever state the account has.
	 */
	private final class LoadAccountTask extends BackgroundTask
	{
		@Override
		protected final Object doInBackground()
		{
			return loadData();
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			// The fragment may be detached by the time the load finishes, and getString and
			// getActivity would then fail.
			if (isAdded())
			{
				// A new card object is built on every load so its rows match the current state.
				// The first load passes it to setCard, and later loads hand it to the view's a()
				// instead.
				AccountCard accountSection = new AccountCard(appContext);
				accountSection.w();
				if (accountCard.getCard() == null)
				{
					accountCard.setCard(accountSection);
				}
				else
				{
					accountCard.a(accountSection);
				}
				accountCard.setVisibility(View.VISIBLE);

				ForumCard forumSection = new ForumCard(appContext);
				forumSection.w();
				if (forumCard.getCard() == null)
				{
					forumCard.setCard(forumSection);
				}
				else
				{
					forumCard.a(forumSection);
				}
				forumCard.setVisibility(View.VISIBLE);

				// The search item follows the sign-in state and forum config that this load brought.
				getActivity().supportInvalidateOptionsMenu();

				// Fade out the progress bar
				try
				{
					// getView() is null once the fragment view is destroyed, and the fade is then
					// skipped.
					if (getView() != null)
					{
						ProgressBar bar = (ProgressBar) getView().findViewById(R.id.progress);
						Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						fadeOutAnimation.setAnimationListener(new FadeOutListener(bar));
						bar.startAnimation(fadeOutAnimation);
					}
				}
				catch (Exception e)
				{
					ErrorLog.log(e);
				}
			}
		}

		@Override
		protected final void onCancelled()
		{
		}

		/**
		 * Returns true only if every step finishes without an exception; any exception is logged
		 * and gives false. Example with nothing cached: loadConfig runs, hasSession is false,
		 * signIn gets the stored username and password, and loadUser runs. With config and user
		 * already present, nothing is fetched and the result is true. Credentials cleared by
		 * sign-out are passed to signIn as null.
		 */
		private Boolean loadData()
		{
			Boolean result = false;
			try
			{
				if (account.forumConfig == null)
				{
					appContext.forumManager.loadConfig(moduleId);
				}
				if (account.user == null)
				{
					if (!appContext.forumManager.hasSession())
					{
						// Sign in first
						String usernameString = appContext.credentialStore.getUsername(account);
						String passwordString = appContext.credentialStore.getPassword(account);
						appContext.forumManager.signIn(usernameString, passwordString);
					}
					appContext.forumManager.loadUser(moduleId);
				}

				result = true;
			}
			catch (Exception ex)
			{
				ErrorLog.log(ex);
			}

			return result;
		}

		@Override
		protected final void onPreExecute()
		{
			// getView() may be null here; the resulting exception is logged and the load still
			// proceeds.
			try
			{
				((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
			}
			catch (Exception e)
			{
				ErrorLog.log(e);
			}
		}
	}

	/**
	 * Calls signOut for the module and keeps its result in loaded, then nulls the session and
	 * cookies whatever signOut returned.
	 */
	private final class ClearSessionTask extends BackgroundTask
	{
		private boolean loaded;

		@Override
		protected final Object doInBackground()
		{
			loaded = appContext.forumManager.signOut(moduleId);
			appContext.forumManager.session = null;
			appContext.forumManager.cookies = null;
			return null;
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			try
			{
				// Apart from the attachment check, nothing happens after the session is cleared.
				if (!isAdded())
					return;
			}
			catch (Exception e)
			{
				ErrorLog.log(e);
			}
		}

		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final void onPreExecute()
		{
		}
	}

	/**
	 * The header is titled with the forum string and never gets an iconUrl, so ForumHeader always
	 * hides its icon.
	 */
	public final class ForumCard extends a_2
	{
		private List<c_2> cards;

		public ForumCard(Context context)
		{
			super(context);
		}

		protected final i a()
		{
			ForumHeader mainHeader = new ForumHeader(v);
			mainHeader.A = getString(R.string.forum);
			return mainHeader;
		}

		protected final void b()
		{
			this.a(false);
		}

		protected final List<c_2> c()
		{
			// A fresh list is built on each call. The People row needs a loaded config, people not
			// hidden, and either sign-in or guestPeopleEnabled exactly "1". For example, a guest
			// with guestPeopleEnabled "0" or null sees only Statistics. Statistics is always
			// added, so the list is never empty.
			cards = new ArrayList<c_2>();

			// People
			if (account.forumConfig != null && !account.isPeopleHidden() && (account.isSignedIn() || (account.forumConfig.guestPeopleEnabled != null && account.forumConfig.guestPeopleEnabled.equals("1"))))
			{
				ForumItem peopleCard = new ForumItem(this);
				peopleCard.label = getString(R.string.people);
				peopleCard.action = "PEOPLE";
				peopleCard.iconRes = R.drawable.ic_group_grey600_48dp;
				cards.add(peopleCard);
			}

			// Statistics
			ForumItem statisticsCard = new ForumItem(this);
			statisticsCard.label = getString(R.string.statistics);
			statisticsCard.action = "STATISTICS";
			statisticsCard.iconRes = R.drawable.ic_view_list_grey600_18dp;
			cards.add(statisticsCard);

			return cards;
		}

		/**
		 * value is never assigned for these rows, so that TextView shows empty text. The icon is
		 * tinted light blue at alpha 200 of 255.
		 */
		public final View a(c_2 card, View view)
		{

			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView ico = (ImageView) view.findViewById(R.id.icon);

			// Every row passed in must be a ForumItem, or this cast throws ClassCastException.
			ForumItem item = (ForumItem) card;
			label.setText(item.label);
			value.setText(item.value);
			ico.setImageResource(item.iconRes);
			ico.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		/**
		 * The row layout follows the same DARK/light theme test as the fragment layout.
		 */
		public final int d()
		{
			int layout;
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
			{
				layout = R.layout.forum_account_cardwithlist_item_dark;
			}
			else
			{
				layout = R.layout.forum_account_cardwithlist_item_light;
			}

			return layout;
		}

		/**
		 * Holds one row's display data. The click handler registered in the constructor dispatches
		 * on action, and an unmatched action does nothing.
		 */
		public final class ForumItem extends a_3
		{
			public String label;
			public String value;
			public int iconRes;
			public String action;

			public ForumItem(b_2 card)
			{
				super(card);
				
				this.a(new d_2()
				{
					public final void a(c_2 card)
					{
						ForumItem item = (ForumItem) card;

						if (item.action.equals("STATISTICS"))
						{
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (item.action.equals("PEOPLE"))
						{
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}
				});
			}
		}

		public final class ForumHeader extends i
		{
			public String iconUrl;

			public ForumHeader(Context context)
			{
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			public final void a(View view)
			{
				if (view != null)
				{
					SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (ico != null)
					{
						// A null or empty URL hides the icon view entirely.
						if (TextUtils.isEmpty(iconUrl))
						{
							ico.setVisibility(View.GONE);
						}
						else
						{
							try
							{
								// Any failure parsing the URL or building the controller is
								// logged, and the icon view is left as it was.
								ico.setController(com.facebook.drawee.a.a.a_2.a.b().a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(iconUrl)).a()).a(false).a(ico.getController()).c());
							}
							catch (Exception e)
							{
								ErrorLog.log(e);
							}
						}
					}

					// Title
					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null)
					{
						// The title is the text that ForumCard's a() stored in A, colored by
						// theme.
						title.setText(this.A);
						if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
						{
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						}
						else
						{
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	public final class AccountCard extends a_2
	{
		private List<c_2> cards;

		public AccountCard(Context context)
		{
			super(context);
		}

		protected final i a()
		{
			AccountHeader mainHeader = new AccountHeader(v);
			// The username and avatar are shown only when signed in with a non-empty username.
			// Otherwise the generic account title is used and iconUrl stays null, which makes
			// AccountHeader show the default avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName))
			{
				mainHeader.A = account.user.userName;
				mainHeader.iconUrl = account.user.avatarUrl;
			}
			else
			{
				mainHeader.A = getString(R.string.account);
			}
			return mainHeader;
		}

		protected final void b()
		{
			this.a(false);
		}

		protected final List<c_2> c()
		{
			// Row order is fixed by the sequence below. Signed out with signUpEnabled "1" gives
			// Sign in and Sign up, and signed out otherwise gives only Sign in. Signed in with
			// messages and conversations enabled gives Messages, Conversations, Profile and Sign
			// out, so the list is never empty.
			cards = new ArrayList<c_2>();

			// SignIn
			if (!account.isSignedIn())
			{
				AccountItem signinCard = new AccountItem(this);
				signinCard.label = getString(R.string.sign_in);
				signinCard.action = "SIGNIN";
				signinCard.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(signinCard);
			}

			// SignUp
			if (!account.isSignedIn() && (account.forumConfig != null && account.forumConfig.signUpEnabled != null && account.forumConfig.signUpEnabled.equals("1")))
			{
				AccountItem signupCard = new AccountItem(this);
				signupCard.label = getString(R.string.sign_up);
				signupCard.action = "SIGNUP";
				signupCard.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(signupCard);
			}

			// Messages
			if (account.isSignedIn() && account.isMessageEnabled())
			{
				AccountItem messageCard = new AccountItem(this);
				messageCard.label = getString(R.string.messages);
				messageCard.action = "MESSAGE";
				messageCard.iconRes = R.drawable.ic_message_grey600_18dp;
				cards.add(messageCard);
			}

			// Conversations
			if (account.isSignedIn() && account.isConversationEnabled())
			{
				AccountItem conversationCard = new AccountItem(this);
				conversationCard.label = getString(R.string.conversations);
				conversationCard.action = "CONVERSATION";
				conversationCard.iconRes = R.drawable.ic_message_grey600_18dp;
				cards.add(conversationCard);
			}

			// Profile
			if (account.isSignedIn())
			{
				AccountItem profileCard = new AccountItem(this);
				profileCard.label = getString(R.string.profile);
				profileCard.action = "PROFILE";
				profileCard.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				cards.add(profileCard);
			}

			// Sign Out
			if (account.isSignedIn())
			{
				AccountItem signoutCard = new AccountItem(this);
				signoutCard.label = getString(R.string.sign_out);
				signoutCard.action = "SIGNOUT";
				signoutCard.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(signoutCard);
			}

			return cards;
		}

		public final View a(c_2 card, View view)
		{

			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView ico = (ImageView) view.findViewById(R.id.icon);

			// Every row passed in must be an AccountItem, or this cast throws ClassCastException.
			AccountItem item = (AccountItem) card;
			label.setText(item.label);
			value.setText(item.value);
			ico.setImageResource(item.iconRes);
			ico.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		public final int d()
		{
			int layout;
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
			{
				layout = R.layout.forum_account_cardwithlist_item_dark;
			}
			else
			{
				layout = R.layout.forum_account_cardwithlist_item_light;
			}

			return layout;
		}

		public final class AccountHeader extends i
		{
			public String iconUrl;

			public AccountHeader(Context context)
			{
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			/**
			 * Unlike ForumHeader, an empty URL here shows the theme's default avatar instead of
			 * hiding the icon.
			 */
			public final void a(View view)
			{
				if (view != null)
				{
					SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (ico != null)
					{
						try
						{
							if (TextUtils.isEmpty(iconUrl))
							{
								if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
								{
									ico.setController(com.facebook.drawee.a.a.a_2.a.b().a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a()).a(false).a(ico.getController()).c());
								}
								else
								{
									ico.setController(com.facebook.drawee.a.a.a_2.a.b().a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a()).a(false).a(ico.getController()).c());
								}
							}
							else
							{
								ico.setController(com.facebook.drawee.a.a.a_2.a.b().a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(iconUrl)).a()).a(false).a(ico.getController()).c());
							}
						}
						catch (Exception e)
						{
							ErrorLog.log(e);
						}
					}

					// Title
					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null)
					{
						title.setText(this.A);
						if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
						{
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						}
						else
						{
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * Uses the same row fields and action-string dispatch as ForumItem, with its own set of
		 * actions.
		 */
		public final class AccountItem extends a_3
		{
			public String label;
			public String value;
			public int iconRes;
			public String action;

			public AccountItem(b_2 card)
			{
				super(card);
				
				this.a(new d_2()
				{
					public final void a(c_2 card)
					{
						AccountItem item = (AccountItem) card;

						if (item.action.equals("MESSAGE"))
						{
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (item.action.equals("CONVERSATION"))
						{
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (item.action.equals("SETTINGS"))
						{
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (item.action.equals("PEOPLE"))
						{
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (item.action.equals("PROFILE"))
						{
							// Sign-in is checked again at tap time, because the state may have
							// changed since the rows were built.
							if (account.isSignedIn())
							{
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.userName);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								appContext.startActivity(intent);
							}
						}
						else if (item.action.equals("SIGNIN"))
						{
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Sign-in (request code 3) and sign-up (request code 7) are started
							// for a result through the hosting activity. The other rows start from
							// the application context.
							ForumAccountFragment.this.getActivity().startActivityForResult(intent, 3);
						}
						else if (item.action.equals("SIGNUP"))
						{
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							ForumAccountFragment.this.getActivity().startActivityForResult(intent, 7);
						}
						else if (item.action.equals("SIGNOUT"))
						{
							// confirm sign out
							new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
							{
								// The user and stored credentials are cleared at once, before the
								// background sign-out starts. refresh() is then called without
								// waiting for it, and the host must be MainActivity or the cast
								// throws. The No button only dismisses the dialog.
								public void onClick(DialogInterface dialog, int whichButton)
								{
									// clear user and stored credentials
									account.user = null;
									appContext.credentialStore.setUsername(account, null);
									appContext.credentialStore.setPassword(account, null);

									// sign out in background
									new ClearSessionTask().execute();

									((MainActivity) getActivity()).refresh();
								}
							}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
				});
			}
		}
	}
}
