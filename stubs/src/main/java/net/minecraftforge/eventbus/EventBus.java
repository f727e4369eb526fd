// Stand-in for Forge's EventBus: dispatches posted events to @SubscribeEvent methods and added listeners.
package net.minecraftforge.eventbus;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodNode;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> eventType, Type genericFilter, EventPriority priority, boolean receiveCanceled,
            Consumer<Event> action, Object owner, long order) {
    }

    private final String name;
    private final List<Listener> listeners = new ArrayList<>();
    private long counter;

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }

    @Override
    public synchronized void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            // Forge only considers public methods here; this stub takes declared methods of any
            // access and makes them accessible, so a private or protected @SubscribeEvent method
            // also registers.
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) {
                    continue;
                }
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation, but takes "
                            + m.getParameterCount() + " arguments; it must take exactly one Event subtype");
                }
                m.setAccessible(true);
                Class<?> eventType = m.getParameterTypes()[0];
                Type filter = null;
                if (GenericEvent.class.isAssignableFrom(eventType)
                        && m.getGenericParameterTypes()[0] instanceof ParameterizedType pt) {
                    filter = pt.getActualTypeArguments()[0];
                    if (filter instanceof ParameterizedType inner) {
                        filter = inner.getRawType();
                    }
                }
                Object receiver = isClass ? null : target;
                add(eventType, filter, sub.priority(), sub.receiveCanceled(), e -> invoke(m, receiver, e), target);
            }
            if (isClass) {
                break;
            }
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized void add(Class<?> type, Type filter, EventPriority priority, boolean receiveCanceled,
            Consumer<? extends Event> action, Object owner) {
        listeners.add(new Listener(type, filter, priority, receiveCanceled, (Consumer<Event>) action, owner, counter++));
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
        add(listenerType(consumer), null, priority, receiveCanceled, consumer, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
            Consumer<T> consumer) {
        add(eventType, null, priority, receiveCanceled, consumer, consumer);
    }

    @Override
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, Consumer<T> consumer) {
        add(listenerType(consumer), genericClassFilter, EventPriority.NORMAL, false, consumer, consumer);
    }

    @Override
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter,
            EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(eventType, genericClassFilter, priority, receiveCanceled, consumer, consumer);
    }

    @Override
    public synchronized void unregister(Object target) {
        listeners.removeIf(l -> l.owner == target);
    }

    @Override
    public boolean post(Event event) {
        List<Listener> matching = new ArrayList<>();
        synchronized (this) {
            for (Listener l : listeners) {
                if (l.eventType.isInstance(event) && (l.genericFilter == null
                        || (event instanceof GenericEvent<?> g && l.genericFilter.equals(g.getGenericType())))) {
                    matching.add(l);
                }
            }
        }
        matching.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order));
        for (Listener l : matching) {
            if (event.isCanceled() && !l.receiveCanceled) {
                continue;
            }
            event.setPhase(l.priority);
            l.action.accept(event);
        }
        return event.isCanceled();
    }

    /**
     * Finds the event type of a listener given as a lambda or method reference: the caller's bytecode holds
     * the invokedynamic that made it, whose instantiated type names the parameter. The call site is found by
     * the caller's line number (the nearest lambda on or before that line).
     */
    private static Class<?> listenerType(Consumer<?> consumer) {
        StackWalker.StackFrame frame = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(s -> s.filter(f -> !IEventBus.class.isAssignableFrom(f.getDeclaringClass())
                        && f.getDeclaringClass() != EventBus.class).findFirst().orElse(null));
        if (frame != null) {
            Class<?> caller = frame.getDeclaringClass();
            try (InputStream in = caller.getClassLoader() == null ? null
                    : caller.getClassLoader().getResourceAsStream(caller.getName().replace('.', '/') + ".class")) {
                if (in != null) {
                    ClassNode node = new ClassNode();
                    new ClassReader(in).accept(node, 0);
                    String found = null;
                    for (MethodNode m : node.methods) {
                        if (!m.name.equals(frame.getMethodName()) || !m.desc.equals(frame.getDescriptor())) {
                            continue;
                        }
                        int line = -1;
                        for (AbstractInsnNode insn : m.instructions) {
                            if (insn instanceof LineNumberNode ln) {
                                line = ln.line;
                                if (line > frame.getLineNumber()) {
                                    break;
                                }
                            } else if (insn instanceof InvokeDynamicInsnNode indy && indy.desc.endsWith(")Ljava/util/function/Consumer;")
                                    && indy.bsmArgs.length >= 3 && indy.bsmArgs[2] instanceof org.objectweb.asm.Type t
                                    && t.getArgumentTypes().length == 1) {
                                found = t.getArgumentTypes()[0].getClassName();
                            }
                        }
                    }
                    if (found != null) {
                        return Class.forName(found, false, caller.getClassLoader());
                    }
                }
            } catch (Exception ignored) {
                // fall through to the error below
            }
        }
        throw new IllegalArgumentException("Cannot find the event type of listener " + consumer
                + "; use addListener(priority, receiveCanceled, Class, Consumer)");
    }
}
