// Stand-in for the card-list library's card with rows, under the names the fragments call; written from their calls.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2
{
	public i header;
	public List<c_2> rows;

	public a_2(Context context)
	{
		super(context);
	}

	/** Makes the header. */
	protected abstract i a();

	/** Initialises the card. */
	protected abstract void b();

	/** Gives the rows. */
	protected abstract List<c_2> c();

	/** Binds one row's inflated view. */
	public abstract View a(c_2 row, View view);

	/** The row layout. */
	public abstract int d();

	/** Builds the card: initialises it, then makes its header and rows. */
	public void w()
	{
		b();
		header = a();
		rows = c();
	}

	/** Whether an empty card shows an empty view; the fragments turn it off, and this stand-in has none. */
	public void a(boolean useEmptyView)
	{
	}

	/** A row of the card. */
	public static class c_2
	{
		public d_2 listener;
	}

	/** The default row. */
	public static class a_3 extends c_2
	{
		public a_3(b_2 parentCard)
		{
		}

		/** Sets the row's click listener. */
		public void a(d_2 listener)
		{
			this.listener = listener;
		}
	}

	/** Called when a row is tapped. */
	public interface d_2
	{
		void a(c_2 row);
	}
}
