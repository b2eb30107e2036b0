// Stand-in for the RongCloud IM kit's registry of extension modules.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {
    private static final RongExtensionManager instance = new RongExtensionManager();
    private final List<IExtensionModule> modules = new ArrayList<>();

    public static RongExtensionManager getInstance() { return instance; }

    public List<IExtensionModule> getExtensionModules() { return new ArrayList<>(modules); }

    public void registerExtensionModule(IExtensionModule module) { modules.add(module); }

    public void unregisterExtensionModule(IExtensionModule module) { modules.remove(module); }
}
