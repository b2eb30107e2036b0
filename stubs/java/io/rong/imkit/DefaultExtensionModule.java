// Stand-in for the RongCloud IM kit's default extension module, registered by RongIM.init.
package io.rong.imkit;

public class DefaultExtensionModule implements IExtensionModule {
}
