package com.wellaren.service.forum;

/** The forum's answer: success, its data, or its message. */
public final class ForumResult<T>
{
	public boolean success;
	public T data;
	public String message;
}
