package com.lantevex.www.rnimchat;

import io.rong.imkit.IExtensionModule;

/**
 * The app's input-bar extension module, registered in place of the SDK's default one: the
 * conversation input gets none of the default add-ons.
 */
public class ImChatExtensionModule implements IExtensionModule {
}
