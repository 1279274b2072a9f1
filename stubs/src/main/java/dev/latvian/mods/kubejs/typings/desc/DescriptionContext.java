// Stand-in for KubeJS's DescriptionContext (host): what type descriptions are built for; the mod only passes it on.
package dev.latvian.mods.kubejs.typings.desc;

public class DescriptionContext {
    public static final DescriptionContext DEFAULT = new DescriptionContext();
}
