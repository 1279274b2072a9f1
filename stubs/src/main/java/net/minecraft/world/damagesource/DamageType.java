// Stand-in for Minecraft's DamageType (host): a kind of damage as a datapack defines it; its message id names the death message.
package net.minecraft.world.damagesource;

public class DamageType {
    private final String msgId;

    /** Host side: read from the JSON's "message_id" field. */
    public DamageType(String msgId) { this.msgId = msgId; }

    /** Host side: the message id. */
    public String msgId() { return msgId; }
}
