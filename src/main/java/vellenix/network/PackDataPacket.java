/*
 * Carries a directory name and its rows as JSON text, passing limits 256 and 240_000 to the
 * buffer; decode fails unless the text parses as an array.
 */
package vellenix.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import net.minecraft.network.FriendlyByteBuf;

public record PackDataPacket(String directory, JsonArray rows) {
    public void encode(FriendlyByteBuf buffer) { buffer.m_130072_(directory, 256); buffer.m_130072_(rows.toString(), 240_000); }
    public static PackDataPacket decode(FriendlyByteBuf buffer) { return new PackDataPacket(buffer.m_130136_(256), JsonParser.parseString(buffer.m_130136_(240_000)).getAsJsonArray()); }
}
