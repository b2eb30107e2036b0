// Stand-in for the RongCloud IM kit's extension module (the input bar's add-ons).
package io.rong.imkit;

public interface IExtensionModule {
}
