// Stand-in for AE2's AEKey (host): what an ME network stores, without an amount.
package appeng.api.stacks;

import net.minecraft.network.chat.Component;

public abstract class AEKey {
    public abstract Component getDisplayName();
    public abstract String getModId();
}
