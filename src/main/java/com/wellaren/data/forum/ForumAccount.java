/*
 * Holds one forum module's state. The id and the people flag are fixed at construction, while
 * ForumManager fills in the forum config and the user later. Having a user means being signed in.
 * Each feature check is false until the config is loaded and true only for the exact string "1",
 * so "0", null or any other value reads as off.
 */
package com.wellaren.data.forum;

/** One forum module's state: the forum's config and the signed-in user. */
public final class ForumAccount
{
	public final long moduleId;
	private final boolean peopleHidden;
	public ForumConfig forumConfig;
	public ForumUser user;

	public ForumAccount(long moduleId, boolean peopleHidden)
	{
		this.moduleId = moduleId;
		this.peopleHidden = peopleHidden;
	}

	public boolean isSignedIn()
	{
		return user != null;
	}

	public boolean isPeopleHidden()
	{
		return peopleHidden;
	}

	public boolean isGuestSearchEnabled()
	{
		return forumConfig != null && "1".equals(forumConfig.guestSearchEnabled);
	}

	public boolean isMessageEnabled()
	{
		return forumConfig != null && "1".equals(forumConfig.messageEnabled);
	}

	public boolean isConversationEnabled()
	{
		return forumConfig != null && "1".equals(forumConfig.conversationEnabled);
	}

	/** The forum's switches, "1" meaning on. */
	public static final class ForumConfig
	{
		public String signUpEnabled;
		public String guestPeopleEnabled;
		public String guestSearchEnabled;
		public String messageEnabled;
		public String conversationEnabled;
	}

	public static final class ForumUser
	{
		public long userId;
		public String userName;
		public String avatarUrl;
	}
}
