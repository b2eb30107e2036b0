/*
 * Lays out the portrait platform page four to a row, so 10 visible platforms fill rows of 4, 4 and
 * 2.
 */
package com.lantevex.www.rnsharepay.onekeyshare.themes.classic.port;

import com.lantevex.www.rnsharepay.onekeyshare.themes.classic.PlatformPage;
import com.lantevex.www.rnsharepay.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** Portrait: four platforms a row. */
public class PlatformPageAdapterPort extends PlatformPageAdapter {
	public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> cells) {
		super(page, cells, 4);
	}
}
