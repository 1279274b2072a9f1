/*
 * Sends the server's research definitions to clients as a gzip-compressed JSON object, together
 * with a SHA-256 fingerprint of the aspect catalog, three addon definition kinds and any startup
 * definition entries. send builds a packet from the current server snapshot and sends nothing when
 * there is no snapshot. sync sends to one player, or to every listed player after first applying
 * automatic unlocks where some are missing. encode and decode must keep the same field order:
 * fingerprint first, then the compressed bytes.
 */
package vellenix.network;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.network.PacketDistributor;

import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.data.AddonDefinitions;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinitions;

import thaumcraft.api.data.StartupDefinitionSources;

public record AddonDefinitionsPacket(String fingerprint, JsonObject research) {
    /**
     * Hashes the text of an array built in a fixed order, so the same definitions always give the
     * same digest, written as 64 hex characters (32 bytes, two characters each).
     */
    public static String fingerprintNow() {
        JsonArray data = new JsonArray();
        data.add(new Gson().toJsonTree(TCAspects.catalog().all()));
        for (String kind : List.of("wand_rods", "wand_caps", "focus_upgrades")) {
            data.add(AddonDefinitions.load(kind));
        }
        JsonObject extra = StartupDefinitionSources.fingerprintEntries();
        // An empty extra object is left out, so the hash is the same as if no startup entries
        // existed.
        if (extra.size() > 0) {
            data.add(extra);
        }
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130072_(fingerprint, 64);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The try block closes the gzip stream before the size is read, which writes its
            // trailer; measuring inside the block would count too few bytes.
            try (var zip = new GZIPOutputStream(bytes)) {
                zip.write(research.toString().getBytes(StandardCharsets.UTF_8));
            }
            // The 1_000_000-byte limit on compressed bytes matches the read limit decode uses, so
            // anything sent here can be read back.
            if (bytes.size() > 1_000_000) throw new IllegalArgumentException("Research snapshot exceeds 1 MB compressed limit");
            buffer.m_130087_(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static AddonDefinitionsPacket decode(FriendlyByteBuf buffer) {
        String fingerprint = buffer.m_130136_(64);
        try (var zip = new GZIPInputStream(new ByteArrayInputStream(buffer.m_130101_(1_000_000)))) {
            // Reads one byte past the 8_388_608 cap so that an oversized stream is caught rather
            // than cut short; exactly 8_388_608 bytes still passes.
            byte[] bytes = zip.readNBytes(8_388_609);
            if (bytes.length > 8_388_608) throw new IllegalArgumentException("Research snapshot too large");
            return new AddonDefinitionsPacket(fingerprint, JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            // Corrupt gzip data is reported as an invalid argument, the same as an oversized
            // snapshot.
            throw new IllegalArgumentException("Invalid research snapshot", e);
        }
    }

    public static void send(ServerPlayer player) {
        ResearchDefinitions.Snapshot snapshot = ResearchDefinitions.server();
        if (snapshot != null) TCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new AddonDefinitionsPacket(fingerprintNow(), snapshot.json()));
    }

    public static void sync(OnDatapackSyncEvent event) {
        if (event.getPlayer() != null) {
            send(event.getPlayer());
        } else {
            event.getPlayerList().m_11314_().forEach(player -> {
                var data = KnowledgeSavedData.get(player.f_8924_);
                // Only a player who has a knowledge snapshot with some automatic entries still
                // missing gets an update, which follows the server's disableWarp setting.
                if (data.snapshot(player.m_20148_())
                        .filter(k -> !ResearchCatalogs.progression().missingAutomatic(k).isEmpty()).isPresent())
                    data.update(player.m_20148_(), player.m_217043_()::m_188503_, k -> ResearchCatalogs.progression()
                            .unlockAutomatic(k, TCConfig.SERVER.disableWarp.get()));
                // Every player gets the packet, whether or not they were updated.
                send(player);
            });
        }
    }
}
