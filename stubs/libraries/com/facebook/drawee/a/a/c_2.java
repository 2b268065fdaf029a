// Stand-in for the image library's controller builder, under the names the fragments call; the built
// controller is the builder itself.
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public final class c_2
{
	public b_2 request;

	/** Sets the image request. */
	public c_2 a(b_2 request)
	{
		this.request = request;
		return this;
	}

	/** Whether a tap retries a failed load; this stand-in loads once. */
	public c_2 a(boolean tapToRetry)
	{
		return this;
	}

	/** The view's old controller, which this one replaces. */
	public c_2 a(c_2 oldController)
	{
		return this;
	}

	/** Builds the controller. */
	public c_2 c()
	{
		return this;
	}
}
