// Stand-in for the image library's image request builder, under the names the fragments call; the built
// request is the builder itself.
package com.facebook.imagepipeline.l;

import android.net.Uri;

public final class b_2
{
	public Uri uri;
	public int resourceId;

	public static b_2 a(Uri uri)
	{
		b_2 request = new b_2();
		request.uri = uri;
		return request;
	}

	public static b_2 a(int resourceId)
	{
		b_2 request = new b_2();
		request.resourceId = resourceId;
		return request;
	}

	/** Builds the request. */
	public b_2 a()
	{
		return this;
	}
}
