// Stand-in for Forge's ModConfig (host): a spec, its side and its file name.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final IConfigSpec<?> spec;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec<?> spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
        ConfigTracker.INSTANCE.trackConfig(this);
    }

    public Type getType() { return type; }
    public IConfigSpec<?> getSpec() { return spec; }
    public String getFileName() { return fileName; }
}
