package com.wellaren.model.forum;

/** The forum's counts; null where the forum gave none. */
public final class ForumStatistics
{
	public Long totalThreads;
	public Long totalPosts;
	public Long totalMembers;
	public Long activeMembers;
	public Long totalOnline;
	public Long guestOnline;
}
