// Stand-in for Forge's ModConfig (host): a spec, its side, its mod, its file name and the document loaded for it.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final IConfigSpec<?> spec;
    private final String modId;
    private final String fileName;
    /** The document the tracker loaded for this config; null while it is not loaded. */
    private com.electronwill.nightconfig.core.CommentedConfig data;

    public ModConfig(Type type, IConfigSpec<?> spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
        ConfigTracker.INSTANCE.trackConfig(this);
    }

    public String getModId() { return modId; }
    public com.electronwill.nightconfig.core.CommentedConfig getConfigData() { return data; }
    void setConfigData(com.electronwill.nightconfig.core.CommentedConfig data) { this.data = data; }

    public Type getType() { return type; }
    public IConfigSpec<?> getSpec() { return spec; }
    public String getFileName() { return fileName; }
}
