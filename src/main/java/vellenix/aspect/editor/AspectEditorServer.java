/*
 * Runs the server side of an in-game aspect editor. A command opens a per-player session with a
 * random token, and the client uploads a JSON edit in numbered frames. Once all frames arrive, the
 * edit is validated, written as a pack through EditorPackStore and applied by reselecting and
 * reloading the server's packs. A failed reload calls EditorWorldPack.rollback and reloads the
 * previous selection. The static reloading flag blocks other saves meanwhile, and reload
 * completions run on the server thread through server.execute.
 */
package vellenix.aspect.editor;

import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import vellenix.VelleNix;
import vellenix.network.AspectEditorOpen;
import vellenix.network.AspectEditorResult;
import vellenix.network.AspectEditorSave;
import vellenix.network.TCNetwork;

/** Server session state, permission checks, upload validation, and pack reloads. */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public class AspectEditorServer {
    private static final Map<UUID, Session> sessions = new HashMap<>();
    /**
     * Set once the pack is written; cleared only when the reload, or the rollback reload,
     * completes.
     */
    private static boolean reloading;
    public static class Session {
        /**
         * Frames carrying any other token are ignored, so frames from an earlier open are dropped
         * after a reopen.
         */
        public UUID token = UUID.randomUUID();
        public long last = System.currentTimeMillis();
        public EditorUpload.Receiver receiver = new EditorUpload.Receiver();
        public int bytes; public boolean saving;
    }
    @SubscribeEvent public static void commands(RegisterCommandsEvent event) {
        var editor = Commands.m_82127_("aspecteditor").requires(s -> s.m_6761_(2))
                .executes(c -> { open(c.getSource().m_81375_()); return 1; });
        EditorPackCommands.register(event.getDispatcher(), editor);
    }
    public static boolean authorized(ServerPlayer player) { return player != null && player.m_20310_(2); }
    public static void open(ServerPlayer player) {
        if (!authorized(player)) return;
        try {
            // Replaces any earlier session for this player.
            Session session = new Session(); sessions.put(player.m_20148_(), session);
            String name = EditorPackStore.nextName(player.f_8924_.m_129843_(LevelResource.f_78180_), player.m_36316_().getName());
            TCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new AspectEditorOpen(session.token, name));
        } catch (Exception e) { player.m_213846_(Component.m_237113_("无法打开要素编辑器：" + e.getMessage())); }
    }
    public static void save(ServerPlayer player, AspectEditorSave frame) {
        if (!authorized(player)) return; Session session = sessions.get(player.m_20148_());
        // Stray frames, and frames arriving while a save is in flight, are dropped without a
        // reply.
        if (session == null || !session.token.equals(frame.token()) || session.saving) return;
        // Any exception below clears saving, discards the partial upload and replies with a
        // failure.
        try {
            long now = System.currentTimeMillis();
            // Only continuation frames time out: a gap of more than 30 s since the last accepted
            // frame aborts.
            if (frame.index() > 0 && now - session.last > 30_000L) throw new IllegalArgumentException("上传超时，请重新保存");
            if (reloading) throw new IllegalArgumentException("另一位管理员正在保存，请稍后重试");
            // 192 full 24 KiB frames would total 4.5 MiB, so the 4 MiB check below (4 << 20 =
            // 4,194,304 bytes) can still reject the upload.
            if (frame.count() < 1 || frame.count() > 192 || frame.bytes().length > 24 * 1024) throw new IllegalArgumentException("编辑内容过大");
            if (frame.index() == 0) { session.receiver = new EditorUpload.Receiver(); session.bytes = 0; }
            session.last = now; session.bytes += frame.bytes().length;
            if (session.bytes > 4 << 20) throw new IllegalArgumentException("编辑内容超过 4 MiB");
            // Yields the joined text only once every frame has arrived; until then the frame is
            // only stored.
            Optional<String> complete = session.receiver.accept(frame.index(), frame.count(), frame.bytes()); if (complete.isEmpty()) return;
            var json = JsonParser.parseString(complete.get()).getAsJsonObject();
            // A missing member or wrong type throws here and is reported as a save failure.
            var rows = json.getAsJsonObject("data").getAsJsonArray("entries");
            if (rows.isEmpty() || rows.size() > 16_384) throw new IllegalArgumentException("无效的修改数量");
            for (var value : rows) {
                var row = value.getAsJsonObject();
                // A row with any key other than target, nbt or set rejects the whole upload.
                if (!row.keySet().stream().allMatch(Set.of("target", "nbt", "set")::contains)) throw new IllegalArgumentException("编辑器上传只接受 target、nbt 和 set");
                EditorWorldPack.validateDraft(row);
            }
            String name = json.get("name").getAsString(); if (name.length() > 64) throw new IllegalArgumentException("修改说明过长");
            String author = player.m_36316_().getName();
            // Set before submit, so later frames are ignored until the callback clears it.
            session.saving = true;
            submit(player.f_8924_, path -> EditorPackStore.write(path, name, author, rows), List.of(), (ok, message) -> {
                // Replies only if the player still holds this session, so a logout or reopen
                // suppresses the stale result.
                session.saving = false; if (sessions.get(player.m_20148_()) == session) reply(player, session, ok, message, author);
            });
        } catch (Exception e) { session.saving = false; session.receiver = new EditorUpload.Receiver(); session.bytes = 0; reply(player, session, false, "保存失败：" + e.getMessage(), ""); }
    }
    @FunctionalInterface interface Operation { EditorPackStore.Saved write(Path root) throws Exception; }

    /**
     * The new selection is the previous one minus the disabled ids, with the saved id re-added
     * last; previous [vanilla, edit_1, mod] saving edit_1 gives [vanilla, mod, edit_1].
     */
    static void submit(MinecraftServer server,
                        Operation operation, Collection<String> disable, BiConsumer<Boolean, String> notify) throws Exception {
        if (reloading) throw new IllegalStateException("要素编辑器正在重载，请稍后重试");
        Path root = server.m_129843_(LevelResource.f_78180_);
        List<String> previous = List.copyOf(server.m_129891_().m_10523_());
        // If write throws, reloading is still false and the exception goes straight to the caller.
        var saved = operation.write(root); reloading = true;
        var selected = new LinkedHashSet<>(previous); selected.removeAll(disable); selected.remove(saved.packId()); selected.add(saved.packId());
        try {
            server.m_129891_().m_10506_();
            server.m_129861_(selected).whenComplete((ignored, error) -> server.execute(() -> {
                if (error != null) { rollback(server, root, previous, error, notify); return; }
                // A failed finish is only logged; the save is still reported as applied.
                reloading = false; try { EditorWorldPack.finish(root); } catch (Exception cleanup) { VelleNix.LOGGER.warn("Retaining previous aspect editor transaction", cleanup); }
                notify.accept(true, "已生效 · " + saved.displayName() + " (#" + saved.order() + ")");
            }));
        } catch (Exception failure) { rollback(server, root, previous, failure, notify); }
    }

    /**
     * Always reports failure; reloading stays set until the restoring reload completes or the
     * restore throws.
     */
    private static void rollback(MinecraftServer server, Path root,
                                  Collection<String> previous, Throwable error, BiConsumer<Boolean, String> notify) {
        VelleNix.LOGGER.error("Aspect editor reload failed", error);
        try {
            EditorWorldPack.rollback(root); server.m_129891_().m_10506_();
            server.m_129861_(previous).whenComplete((ignored, reloadError) -> server.execute(() -> {
                reloading = false;
                if (reloadError != null) VelleNix.LOGGER.error("Could not reload previous editor state", reloadError);
                notify.accept(false, reloadError == null ? "重载失败，已恢复上次保存。" : "重载与恢复失败，请检查服务端日志。");
            }));
        } catch (Exception failure) { reloading = false;
            VelleNix.LOGGER.error("Aspect editor restoration failed", failure);
            notify.accept(false, "恢复失败，请检查服务端日志。"); }
    }
    private static void reply(ServerPlayer player,
                               Session session, boolean ok, String message, String next) {
        // Messages are cut to their first 1000 characters.
        if (message.length() > 1000) message = message.substring(0, 1000);
        TCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new AspectEditorResult(session.token, ok, message, next));
    }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { sessions.remove(e.getEntity().m_20148_()); }
    /**
     * Clears the flag so a later server start does not inherit an unfinished reload.
     */
    @SubscribeEvent public static void stop(ServerStoppedEvent e) { sessions.clear(); reloading = false; }
}
