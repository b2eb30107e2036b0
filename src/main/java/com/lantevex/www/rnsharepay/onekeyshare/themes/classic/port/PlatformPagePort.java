/*
 * A portrait variant of PlatformPage. It requests portrait orientation in onCreate and supplies a
 * PlatformPageAdapterPort for the page's cells.
 */
package com.lantevex.www.rnsharepay.onekeyshare.themes.classic.port;

import com.lantevex.www.rnsharepay.onekeyshare.OnekeyShareThemeImpl;
import com.lantevex.www.rnsharepay.onekeyshare.themes.classic.PlatformPage;
import com.lantevex.www.rnsharepay.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {

	public PlatformPagePort(OnekeyShareThemeImpl impl) {
        super(impl);
	}

    public void onCreate() {
        // The orientation is requested before super.onCreate, so it is set before the base page's
        // setup runs.
        requestPortraitOrientation();
        super.onCreate();
    }

    protected PlatformPageAdapter newAdapter(ArrayList<Object> cells) {
        return new PlatformPageAdapterPort(this, cells);
    }

}
