// Stand-in for Forge's IConfigSpec (host): what the config tracker asks of a spec.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

public interface IConfigSpec<T extends IConfigSpec<T>> extends UnmodifiableConfig {
    void acceptConfig(CommentedConfig data);
    boolean isCorrecting();
    boolean isCorrect(CommentedConfig data);
    int correct(CommentedConfig data);
    void afterReload();
}
