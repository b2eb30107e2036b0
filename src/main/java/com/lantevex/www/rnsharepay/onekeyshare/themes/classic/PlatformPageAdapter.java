/*
 * Cuts the flat list of platform cells into rows of lineSize for PlatformPage, which builds every
 * row once and stacks them in its dialog. Each row is a new horizontal LinearLayout of equal-width
 * buttons named after their platforms, each passing its platform to the page's onPlatformSelected.
 */
package com.lantevex.www.rnsharepay.onekeyshare.themes.classic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;

import java.util.ArrayList;
import java.util.List;

/** Rows of lineSize platform cells; a tap on a cell hands its platform to the page. */
public abstract class PlatformPageAdapter extends BaseAdapter {
	private final PlatformPage page;
	private final ArrayList<Object> cells;
	private final int lineSize;

	protected PlatformPageAdapter(PlatformPage page, ArrayList<Object> cells, int lineSize) {
		this.page = page;
		this.cells = cells;
		this.lineSize = lineSize;
	}

	@Override
	public int getCount() {
		// Rounds up: 10 cells at 4 a row give (10 + 3) / 4 = 3 rows.
		return (cells.size() + lineSize - 1) / lineSize;
	}

	@Override
	public List<Object> getItem(int position) {
		// Row 2 of those 10 cells is subList(8, 10), so only the last row can be short.
		return cells.subList(position * lineSize, Math.min(cells.size(), (position + 1) * lineSize));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(parent.getContext());
		for (Object cell : getItem(position)) {
			final Platform platform = (Platform) cell;
			Button button = new Button(parent.getContext());
			button.setText(platform.getName());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					page.onPlatformSelected(platform);
				}
			});
			row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		// The sum stays lineSize even for a short row, so two buttons in a row of four keep a
		// quarter width each instead of half.
		row.setWeightSum(lineSize);
		return row;
	}
}
