// Stand-in for Forge's event bus (host): calls every listener whose event type matches, by priority, then in the order they were added.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, Class<?> type, boolean receiveCanceled, Consumer<Event> call, Object owner) {}

    private final List<Listener> listeners = new ArrayList<>();

    @Override public <T extends Event> void addListener(Consumer<T> consumer) { addListener(EventPriority.NORMAL, consumer); }

    @SuppressWarnings("unchecked")
    @Override public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class) throw new IllegalArgumentException("Cannot tell the event type of listener " + consumer);
        add(new Listener(priority, type, false, event -> consumer.accept((T) event), consumer));
    }

    /** A class registers its static @SubscribeEvent methods, any other object its instance ones. */
    @Override public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        for (Method method : owner.getMethods()) {
            SubscribeEvent subscription = method.getAnnotation(SubscribeEvent.class);
            if (subscription == null || Modifier.isStatic(method.getModifiers()) != statics) continue;
            // No parameter check in this stub: Forge rejects at register time a @SubscribeEvent
            // method without exactly one event parameter, while this takes the first parameter
            // type, so zero parameters fail here and more than one fails only when an event is
            // posted.
            add(new Listener(subscription.priority(), method.getParameterTypes()[0], subscription.receiveCanceled(), event -> invoke(method, statics ? null : target, event), target));
        }
    }

    @Override public synchronized void unregister(Object target) { listeners.removeIf(listener -> listener.owner() == target); }

    private static void invoke(Method method, Object target, Event event) {
        try {
            method.invoke(target, event);
        } catch (InvocationTargetException failure) {
            if (failure.getCause() instanceof RuntimeException runtime) throw runtime;
            if (failure.getCause() instanceof Error error) throw error;
            throw new IllegalStateException(failure.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void add(Listener listener) {
        listeners.add(listener);
        // List.sort is stable, so listeners of one priority keep the order they were added in.
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    @Override public boolean post(Event event) {
        List<Listener> current;
        synchronized (this) {
            current = List.copyOf(listeners);
        }
        event.hostSync();
        for (Listener listener : current)
            if (listener.type().isInstance(event) && (!event.isCanceled() || listener.receiveCanceled())) {
                listener.call().accept(event);
                event.hostSync();
            }
        return event.isCanceled();
    }
}
