// Stand-in for the image library's image view, written from the fragments' calls.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

/** Shows the image of its controller's request: a resource id, or a URI through ImageView's own loading. */
public class SimpleDraweeView extends ImageView
{
	private c_2 controller;

	public SimpleDraweeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public c_2 getController()
	{
		return controller;
	}

	public void setController(c_2 controller)
	{
		this.controller = controller;
		if (controller.request.resourceId != 0)
		{
			setImageResource(controller.request.resourceId);
		}
		else
		{
			setImageURI(controller.request.uri);
		}
	}
}
