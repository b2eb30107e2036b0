/*
 * A landscape variant of PlatformPage. It requests landscape orientation in onCreate and supplies
 * a PlatformPageAdapterLand for the page's cells.
 */
package com.lantevex.www.rnsharepay.onekeyshare.themes.classic.land;

import com.lantevex.www.rnsharepay.onekeyshare.OnekeyShareThemeImpl;
import com.lantevex.www.rnsharepay.onekeyshare.themes.classic.PlatformPage;
import com.lantevex.www.rnsharepay.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {

	public PlatformPageLand(OnekeyShareThemeImpl impl) {
        super(impl);
	}

    public void onCreate() {
        // The orientation is requested before super.onCreate, so it is set before the base page's
        // setup runs.
        requestLandscapeOrientation();
        super.onCreate();
    }

    protected PlatformPageAdapter newAdapter(ArrayList<Object> cells) {
        return new PlatformPageAdapterLand(this, cells);
    }

}
