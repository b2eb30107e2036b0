/*
 * Lays out the landscape platform page six to a row, so 14 visible platforms fill rows of 6, 6 and
 * 2.
 */
package com.lantevex.www.rnsharepay.onekeyshare.themes.classic.land;

import com.lantevex.www.rnsharepay.onekeyshare.themes.classic.PlatformPage;
import com.lantevex.www.rnsharepay.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** Landscape: six platforms a row. */
public class PlatformPageAdapterLand extends PlatformPageAdapter {
	public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> cells) {
		super(page, cells, 6);
	}
}
