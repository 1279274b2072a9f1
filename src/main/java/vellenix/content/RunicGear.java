package vellenix.content;

/** Equipment that can carry runic shielding; recipe viewers list its runic variants as well. */
public interface RunicGear {
}
