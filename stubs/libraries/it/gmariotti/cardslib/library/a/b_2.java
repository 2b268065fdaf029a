// Stand-in for the card-list library's card, under the name the fragments call; written from their calls.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2
{
	/** The card's context. */
	protected Context v;

	public b_2(Context context)
	{
		v = context;
	}
}
