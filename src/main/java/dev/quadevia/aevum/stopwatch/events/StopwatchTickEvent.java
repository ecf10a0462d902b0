/*
 * Bukkit event raised for a running stopwatch, carrying its name, scope, owner and elapsed seconds
 * at that moment. As with the other stopwatch events, a single static HandlerList backs both
 * getHandlers and getHandlerList.
 */
package dev.quadevia.aevum.stopwatch.events;

import dev.quadevia.aevum.scope.Scope;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired on each tick of a running stopwatch.
 */
public class StopwatchTickEvent extends Event {

	private static final HandlerList handlers = new HandlerList();
	private final String name;
	private final Scope scope;
	private final String owner;
	/**
	 * Elapsed time in whole seconds as given to the constructor when the event was built.
	 */
	private final long elapsedSeconds;

	public StopwatchTickEvent(String name, Scope scope, String owner, long elapsedSeconds) {
		this.name = name;
		this.scope = scope;
		this.owner = owner;
		this.elapsedSeconds = elapsedSeconds;
	}

	public String getName() {
		return name;
	}

	public Scope getScope() {
		return scope;
	}

	public String getOwner() {
		return owner;
	}

	public long getElapsedSeconds() {
		return elapsedSeconds;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

}
