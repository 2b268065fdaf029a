// Stand-in for the card-list library's card header, under the name the fragments call; written from their calls.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i
{
	/** The header's title. */
	public String A;
	public final int layoutId;

	public i(Context context, int layoutId)
	{
		this.layoutId = layoutId;
	}

	/** Binds the inflated header layout. */
	public void a(View view)
	{
	}
}
