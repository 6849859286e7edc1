/* Stand-in for the Minecraft/Forge host, used only to build, test and try DalraTia here. */
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private final List<Listener> listeners = new ArrayList<Listener>();

    private static final class Listener {
        final Object target;
        final Method method;
        final EventPriority priority;

        Listener(Object target, Method method, EventPriority priority) {
            this.target = target;
            this.method = method;
            this.priority = priority;
        }
    }

    /** Subscribes every {@code @SubscribeEvent} method of the object, keeping HIGHEST first. */
    public void register(Object target) {
        for (Method m : target.getClass().getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || m.getParameterTypes().length != 1) {
                continue;
            }
            Listener l = new Listener(target, m, sub.priority());
            int i = 0;
            while (i < listeners.size() && listeners.get(i).priority.compareTo(l.priority) <= 0) {
                i++;
            }
            listeners.add(i, l);
        }
    }

    /** Calls every listener whose parameter type the event is; returns whether it ended cancelled. */
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (!l.method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                l.method.invoke(l.target, event);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return event.isCanceled();
    }
}
