/*
 * Turns each timer-end event into a "timer" action dispatch, rebuilding the scoped id from the
 * event's name, scope and owner and passing a placeholder map.
 */
package dev.quadevia.aevum.timer.listeners;

import dev.quadevia.aevum.action.ActionManager;
import dev.quadevia.aevum.scope.ScopedId;
import dev.quadevia.aevum.timer.events.TimerEndEvent;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * <h2>TimerListener</h2>
 *
 * <p>为 {@link TimerEndEvent} 提供额外的动作分发。</p>
 */
public class TimerListener implements Listener {

    @EventHandler
    public void onTimerEnd(TimerEndEvent event) {
        // 用事件中的 scope/owner 重新构造 ScopedId
        ScopedId id = new ScopedId(event.getName(), event.getScope(), event.getOwner());
        // Keys keep their percent signs; %id%, %timer% and %name% all carry the same name.
        Map<String, String> context = new HashMap<>();
        context.put("%event%", "end");
        context.put("%id%", id.name());
        context.put("%timer%", id.name());
        context.put("%name%", id.name());
        // Seconds and time are constant zeros, not read from any timer.
        context.put("%seconds%", "0");
        context.put("%time%", "00:00");
        ActionManager.fire("timer", id, context);
    }
}
