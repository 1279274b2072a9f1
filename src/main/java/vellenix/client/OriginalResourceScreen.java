/*
 * Holds the client at a download screen before the title or accessibility onboarding screen, until
 * pending resource downloads and the resource check are resolved. gate builds or reuses one
 * DownloadScreen from OriginalDownloadBootstrap's pending tasks. It adds a resource-check task
 * when discovery failed, or when nothing is queued but resources are missing. On proceed, the
 * follow-ups of non-skipped tasks chain into a new screen. Once none remain, resources reload, and
 * then either the continuation runs or a new check screen appears. The static fields completed,
 * warned and active tie these calls together across events.
 */
package vellenix.client;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.AccessibilityOnboardingScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import vellenix.download.DownloadQueue;
import vellenix.download.ui.DownloadScreen;
import vellenix.resources.OriginalDownloadBootstrap;
import vellenix.resources.ResourceLoadingState;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class OriginalResourceScreen {
    /**
     * Set once the gate has passed, after which every later call lets screens through.
     */
    private static boolean completed;
    /**
     * Makes the warning toast appear at most once.
     */
    private static boolean warned;
    /**
     * The gate screen currently shown. It is reused so repeated opening events don't build a
     * second queue.
     */
    private static Screen active;

    private static void showWarnings() {
        List<String> warnings = ResourceLoadingState.warnings();
        // Only the first warning goes into the toast.
        if (warned || warnings.isEmpty()) return;
        warned = true;
        Minecraft minecraft = Minecraft.m_91087_();
        SystemToast.m_94855_(minecraft.m_91300_(), SystemToast.SystemToastIds.PACK_LOAD_FAILURE,
                Component.m_237113_("资源校验警告 / Resource warning"), Component.m_237113_(warnings.get(0)));
    }

    /** Shows the resource gate before the initial screen; returns false when no gate is needed. */
    public static boolean beforeInitialScreen(Runnable continuation) {
        // Shares gate state with the opening hook, so a later title screen event returns this same
        // active screen instead of a new one.
        Screen screen = gate(continuation);
        if (screen == null) return false;
        Minecraft.m_91087_().m_91152_(screen);
        return true;
    }

    /**
     * Lowest priority makes this run after other handlers have set the new screen. Only title and
     * accessibility onboarding screens are gated.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void opening(ScreenEvent.Opening event) {
        Screen target = event.getNewScreen();
        if (!(target instanceof TitleScreen) && !(target instanceof AccessibilityOnboardingScreen)) return;
        // The continuation reopens the screen that was about to open.
        Screen screen = gate(() -> Minecraft.m_91087_().m_91152_(target));
        if (screen != null) event.setNewScreen(screen);
    }

    private static Screen gate(Runnable continuation) {
        if (completed) return null;
        if (active != null) return active;
        List<DownloadQueue.Task> tasks = OriginalDownloadBootstrap.pending();
        String discoveryProblem = OriginalDownloadBootstrap.discoveryError();
        // With nothing pending, no discovery error and nothing missing, the gate passes for good
        // and any warnings are shown.
        if (tasks.isEmpty() && discoveryProblem == null && !ResourceLoadingState.missing()) {
            completed = true;
            showWarnings();
            return null;
        }
        // A check task is added when discovery failed or when the queue is empty but resources are
        // missing. The list is copied first so the list returned by pending() is not changed.
        if (tasks.isEmpty() || discoveryProblem != null) {
            tasks = new ArrayList<>(tasks);
            tasks.add(repairTask(discoveryProblem != null ? discoveryProblem : ResourceLoadingState.details()));
        }
        // On success the gate is marked done and cleared before the continuation runs.
        return screen(() -> {
            completed = true;
            active = null;
            continuation.run();
        }, tasks, false);
    }

    /**
     * Builds a task with nothing to download. Its first check fails with the given problem, and
     * each later check reruns discovery, failing again on error or otherwise yielding a prepared
     * step that exposes the newly pending downloads as follow-ups.
     */
    private static DownloadQueue.Task repairTask(String problem) {
        return new DownloadQueue.Task() {
            private boolean reported;
            @Override public DownloadQueue.Item item() {
                return new DownloadQueue.Item("resource-check", "资源包检查 / Resource check",
                        ResourceLoadingState.details(), FMLPaths.GAMEDIR.get().resolve("thaumcraft").toString(),
                        DownloadQueue.Kind.RESOURCE, List.of());
            }
            // Empty until a successful check's prepared step runs. proceed reads it to chain
            // further downloads.
            private List<DownloadQueue.Task> followUp = List.of();
            @Override public List<DownloadQueue.Task> followUp() { return followUp; }
            @Override public DownloadQueue.Prepared check() throws IOException {
                // The first check reports the original problem; later checks rediscover
                if (!reported) {
                    reported = true;
                    throw new IOException(problem);
                }
                OriginalDownloadBootstrap.discover();
                if (OriginalDownloadBootstrap.discoveryError() != null)
                    throw new IOException(OriginalDownloadBootstrap.discoveryError());
                return () -> {
                    followUp = OriginalDownloadBootstrap.pending();
                    return "";
                };
            }
            @Override public DownloadQueue.Prepared download(URI address, DownloadQueue.Progress progress) { return null; }
        };
    }

    /**
     * previouslyAcceptedMissing carries forward whether a resource task was skipped on an earlier
     * screen in the chain.
     */
    private static Screen screen(Runnable continuation, List<DownloadQueue.Task> tasks, boolean previouslyAcceptedMissing) {
        DownloadQueue queue = new DownloadQueue(tasks);
        Minecraft minecraft = Minecraft.m_91087_();
        active = new DownloadScreen(new DownloadScreen.Controller() {
            @Override public String snapshot() { return queue.snapshot(); }
            @Override public void action(String action, String id) { queue.action(action, id); }
            @Override public boolean proceed() {
                // Readiness is checked and the queue closed together under its monitor. Proceeding
                // is refused while the queue isn't ready.
                synchronized (queue) {
                    if (!queue.ready()) return false;
                    queue.close();
                }
                // Skipped tasks add no follow-ups.
                List<DownloadQueue.Task> followUp = tasks.stream()
                        .filter(task -> !queue.skipped(task.item().id()))
                        .flatMap(task -> task.followUp().stream()).toList();
                // Skipping any RESOURCE task counts as accepting missing resources for the rest of
                // the chain. For example, skipping the check task lets reload run the continuation
                // even while resources stay missing.
                boolean acceptedMissing = previouslyAcceptedMissing || tasks.stream()
                        .anyMatch(task -> task.item().kind() == DownloadQueue.Kind.RESOURCE && queue.skipped(task.item().id()));
                if (!followUp.isEmpty()) {
                    // Follow-ups get a fresh screen and queue, and the same continuation is passed
                    // along.
                    minecraft.m_91152_(screen(continuation, followUp, acceptedMissing));
                    return true;
                }
                OriginalResourceScreen.showWarnings();
                reload(continuation, acceptedMissing);
                return true;
            }
        });
        return active;
    }

    /**
     * Clears the recorded state and reloads resources. The outcome is then handled on the main
     * thread.
     */
    private static void reload(Runnable continuation, boolean acceptedMissing) {
        Minecraft minecraft = Minecraft.m_91087_();
        ResourceLoadingState.clear();
        // whenComplete may run off the main thread, so the decision is posted back through
        // execute.
        minecraft.m_91391_().whenComplete((ok, exception) -> minecraft.execute(() -> {
            // Falls back to the exception's string when it has no message.
            if (exception != null) ResourceLoadingState.failure(Objects.toString(exception.getMessage(), exception.toString()));
            if (ResourceLoadingState.missing() && !acceptedMissing) {
                // Reached only when resources are missing and that wasn't accepted, so another
                // check screen opens instead of continuing.
                DownloadQueue.Task repair = repairTask(ResourceLoadingState.details());
                minecraft.m_91152_(screen(continuation, List.of(repair), false));
            } else continuation.run();
        }));
    }
}
