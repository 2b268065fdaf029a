// Stand-in for the card-list library's card view, under the names the fragments call; written from their calls.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

/** Shows a card's header, then one view per row; a tap on a row calls that row's listener. */
public class CardViewNative extends LinearLayout
{
	private b_2 card;

	public CardViewNative(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public b_2 getCard()
	{
		return card;
	}

	public void setCard(b_2 card)
	{
		this.card = card;
		removeAllViews();
		final a_2 list = (a_2) card;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View headerView = inflater.inflate(list.header.layoutId, this, false);
		list.header.a(headerView);
		addView(headerView);
		for (final a_2.c_2 row : list.rows)
		{
			View rowView = list.a(row, inflater.inflate(list.d(), this, false));
			rowView.setOnClickListener(new OnClickListener()
			{
				public void onClick(View view)
				{
					if (row.listener != null)
						row.listener.a(row);
				}
			});
			addView(rowView);
		}
	}

	/** Replaces the card. */
	public void a(b_2 card)
	{
		setCard(card);
	}
}
