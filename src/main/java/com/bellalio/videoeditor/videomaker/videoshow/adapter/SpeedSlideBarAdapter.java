/*
 * Supplies a slide bar with one drawable, label and speed value for each stop, all read by the
 * same index. The constructor turns every drawable into a StateListDrawable, wrapping plain
 * drawables so they show in every state. The stop count comes from the drawable array. Labels
 * start as four defaults, and speedValues must be set before getSpeedValue is called.
 */
package com.bellalio.videoeditor.videomaker.videoshow.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.bellalio.videoeditor.videomaker.videoshow.view.GBSlideBar.SlideBarDataSource;

public class SpeedSlideBarAdapter implements SlideBarDataSource
{
	/**
	 * The defaults fit exactly four stops. Replace them with setLabels when the drawable count
	 * differs.
	 */
	protected String[] 				labels = {"1/4x", "1/2x", "2x", "4x"};
	protected StateListDrawable[] 	drawables;

	/**
	 * Null until setSpeedValues is called.
	 */
	protected int[] 				speedValues;

	public SpeedSlideBarAdapter(Resources res, int[] drawableIds)
	{
		int count = drawableIds.length;

		drawables = new StateListDrawable[count];

		for (int i = 0; i < count; ++i)
		{
			Drawable d = res.getDrawable(drawableIds[i]);

			if (d instanceof StateListDrawable) // is StateListDrawable
				drawables[i] = (StateListDrawable)d;
			else
			{
				drawables[i] = new StateListDrawable();
				// An empty state set matches every state, so the wrapped drawable is shown
				// whatever the stop's state.
				drawables[i].addState(new int[]{}, d);
			}
		}
	}


	@Override
	public int getCount()
	{
		// The label and speed arrays must have at least this many entries, or reading a stop past
		// their end throws.
		return drawables.length;
	}

	@Override
	public String getLabel(int index)
	{
		return labels[index];
	}

	@Override
	public StateListDrawable getDrawable(int index)
	{
		return drawables[index];
	}
	
	@Override
	public int getSpeedValue(int index)
	{
		return speedValues[index];
	}

	public void setSpeedValues(int[] speedValues)
	{
		this.speedValues = speedValues;
	}

	public void setLabels(String[] labels)
	{
		this.labels = labels;
	}
}
