// Stand-in of the host API (Forge 47): an event bus: handlers by event type, posted in registration order.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public interface IEventBus {
    /** Registers the static @SubscribeEvent methods of a class, or the instance methods of an object. */
    void register(Object target);

    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    /** Returns true when the event was cancelled. */
    boolean post(Event event);

    static IEventBus create() {
        return new IEventBus() {
            private final List<Object[]> listeners = new ArrayList<>();

            @Override
            public void register(Object target) {
                boolean statics = target instanceof Class<?>;
                Class<?> type = statics ? (Class<?>) target : target.getClass();
                for (Method m : type.getDeclaredMethods()) {
                    // Methods without exactly one parameter are silently skipped here, while Forge
                    // throws IllegalArgumentException for them.
                    if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != statics || m.getParameterCount() != 1) continue;
                    m.setAccessible(true);
                    Object receiver = statics ? null : target;
                    @SuppressWarnings("unchecked")
                    Class<Event> param = (Class<Event>) m.getParameterTypes()[0];
                    addListener(param, e -> {
                        try {
                            m.invoke(receiver, e);
                        } catch (InvocationTargetException ex) {
                            if (ex.getCause() instanceof RuntimeException r) throw r;
                            if (ex.getCause() instanceof Error err) throw err;
                            throw new RuntimeException(ex.getCause());
                        } catch (IllegalAccessException ex) {
                            throw new IllegalStateException(ex);
                        }
                    });
                }
            }

            @Override
            public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
                listeners.add(new Object[] {type, listener});
            }

            @Override
            @SuppressWarnings("unchecked")
            public boolean post(Event event) {
                for (Object[] l : new ArrayList<>(listeners)) {
                    // Every matching listener runs in registration order, even after the event is
                    // cancelled, while Forge orders listeners by priority and skips those without
                    // receiveCanceled once the event is cancelled.
                    if (((Class<?>) l[0]).isInstance(event)) ((Consumer<Event>) l[1]).accept(event);
                }
                return event.isCanceled();
            }
        };
    }
}
