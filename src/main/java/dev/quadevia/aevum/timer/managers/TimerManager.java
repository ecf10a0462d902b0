package dev.quadevia.aevum.timer.managers;

import dev.quadevia.aevum.Aevum;
import dev.quadevia.aevum.action.ActionManager;
import dev.quadevia.aevum.api.TimerTickHandler;
import dev.quadevia.aevum.hook.stella.Teams;
import dev.quadevia.aevum.mark.Mark;
import dev.quadevia.aevum.scope.Scope;
import dev.quadevia.aevum.scope.ScopedId;
import dev.quadevia.aevum.timer.events.TimerEndEvent;
import dev.quadevia.aevum.timer.events.TimerMarkEvent;
import dev.quadevia.aevum.timer.events.TimerStartEvent;
import dev.quadevia.aevum.timer.events.TimerTickEvent;
import dev.quadevia.aevum.timer.models.Timer;
import dev.quadevia.aevum.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * <h2>TimerManager</h2>
 *
 * <p>基于<strong>作用域键</strong>（{@link ScopedId#key()}）统一管理倒计时。</p>
 *
 * <ul>
 *   <li>单个 Bukkit Task 以固定 tick 周期驱动全部 timer。</li>
 *   <li>剩余时间归零的 timer 会被立即移除。</li>
 *   <li>通过 (remainingSeconds) 去重，同一秒内只触发一次 tick。</li>
 * </ul>
 */
public class TimerManager {

    /**
     * 调度周期（ticks）。
     * <p>5 ticks ≈ 250ms：满足 1s 粒度 tick 且保持较低开销。</p>
     */
    private static final long TICK_PERIOD = 5L;

    /**
     * 活动 timer：key => Timer 实例。
     */
    private static final Map<String, Timer> timers = new HashMap<>();

    /**
     * name 到 scope 的反向索引（用于 query）。
     */
    private static final Map<String, Scope> scopeByName = new HashMap<>();

    /**
     * 去重：记录每个 key 最近一次已触发 tick 的 remainingSeconds。
     *
     * <p>在多次 tick 间隔较短时，避免同一秒内重复触发 TimerTickEvent。</p>
     */
    private static final Map<String, Long> lastTickSecond = new HashMap<>();

    /**
     * 内部 tick 回调集合。
     */
    private static final List<TimerTickHandler> tickHandlers = new ArrayList<>();

    /**
     * 驱动整个系统的单个 Bukkit Task。
     */
    private static BukkitTask tickTask;

    /**
     * 初始化调度循环。
     */
    public static void init() {
        // The first run comes after TICK_PERIOD ticks, then repeats every TICK_PERIOD (5 ticks,
        // about 250 ms at 20 TPS). Bukkit runs it on the main thread, which the plain HashMaps
        // here depend on.
        tickTask = new BukkitRunnable() {
            @Override
            public void run() {
                updateTimers();
            }
        }.runTaskTimer(Aevum.getInstance(), TICK_PERIOD, TICK_PERIOD);
    }

    /**
     * 关闭并清理全部 timer 状态。
     */
    public static void shutdown() {
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }

        // Tick handlers are kept across shutdown.
        timers.clear();
        scopeByName.clear();
        lastTickSecond.clear();
    }

    /**
     * 创建指定作用域的 timer。
     *
     * @param id              作用域 id
     * @param durationSeconds 时长（秒）
     */
    public static void createTimer(ScopedId id, long durationSeconds) {
        String key = id.key();
        // An existing key is left as it is: no restart, no new duration and no TimerStartEvent.
        if (timers.containsKey(key)) return;

        Timer timer = new Timer(durationSeconds);
        timer.start();
        timers.put(key, timer);
        // A later timer with the same name but another scope overwrites the scope stored here, and
        // keyFor and getScope resolve through it.
        scopeByName.put(id.name(), id.scope());

        Bukkit.getPluginManager().callEvent(new TimerStartEvent(id.name(), id.scope(), id.owner(), durationSeconds));
    }

    /**
     * scope 查询（基于显示名）。
     *
     * @param name 显示名
     * @return scope 或 null
     */
    public static Scope getScope(String name) {
        return scopeByName.get(name);
    }

    /**
     * 判断显示名是否存在（任意作用域）。
     *
     * @param name 显示名
     * @return 是否存在
     */
    public static boolean nameExists(String name) {
        return scopeByName.containsKey(name);
    }

    /**
     * 返回显示名对应的 key 列表。
     *
     * @param name 显示名
     * @return key 列表（可能为空）
     */
    public static List<String> keysForName(String name) {
        List<String> out = new ArrayList<>();
        for (String k : timers.keySet()) {
            // Every key is parsed on each call, so the cost grows with the number of active
            // timers.
            if (ScopedId.parse(k).name().equals(name)) out.add(k);
        }
        return out;
    }

    /**
     * 获取显示名与玩家对应的作用域键。
     *
     * @param name   显示名
     * @param player 玩家 uuid（PLAYER 直接使用，TEAM 解析其所在队伍）
     * @return key 或 null
     */
    public static String keyFor(String name, UUID player) {
        Scope scope = scopeByName.get(name);
        if (scope == null) return null;
        // The key is built from the single scope stored for the name, so for a name used in
        // several scopes only that scope is resolved.
        return switch (scope) {
            case GLOBAL -> ScopedId.global(name).key();
            case PLAYER -> player == null ? null : ScopedId.player(name, player).key();
            case TEAM -> {
                // A TEAM timer resolves to null when the player has no main team.
                if (player == null) yield null;
                // Resolve the player's current team via the Stella hook
                String teamId = Teams.mainTeam(player);
                yield teamId == null ? null : ScopedId.team(name, teamId).key();
            }
        };
    }

    /**
     * 注册内部 tick 处理器。
     *
     * @param handler 回调（null 会被忽略）
     */
    public static void addTickHandler(TimerTickHandler handler) {
        if (handler != null) tickHandlers.add(handler);
    }

    /**
     * 移除内部 tick 回调。
     *
     * @param handler 回调
     */
    public static void removeTickHandler(TimerTickHandler handler) {
        tickHandlers.remove(handler);
    }

    /**
     * 删除 timer。
     *
     * @param key 作用域键
     */
    public static void removeTimer(String key) {
        // Unknown keys return early, leaving lastTickSecond and the name index untouched.
        if (timers.remove(key) == null) return;

        lastTickSecond.remove(key);

        // 若该 name 已无其他 scope 的 timer，则清理 name->scope 反向索引。
        String name = ScopedId.parse(key).name();
        List<String> rest = keysForName(name);
        if (rest.isEmpty()) {
            scopeByName.remove(name);
        } else {
            // A name keeps one scope only. When timers of several scopes share it, the scope of
            // whichever key the HashMap yields first is kept.
            scopeByName.put(name, ScopedId.parse(rest.get(0)).scope());
        }
    }

    /**
     * 获取 timer 剩余时间（秒）。
     *
     * @param key 作用域键
     * @return 剩余秒（不存在则 -1）
     */
    public static long getRemainingTime(String key) {
        Timer timer = timers.get(key);
        // -1 marks a missing key; an existing timer never reports below 0 because Timer clamps.
        if (timer == null) return -1;
        return timer.getRemainingTime();
    }

    /**
     * 获取格式化后的时间字符串。
     *
     * @param key 作用域键
     * @return 格式化字符串或占位符
     */
    public static String getFormattedTime(String key) {
        Timer timer = timers.get(key);
        if (timer == null) return "--:--";
        return timer.formatTime(timer.getRemainingTime());
    }

    /**
     * 判断 timer 是否正在运行（未暂停）。
     *
     * @param key 作用域键
     * @return 运行中返回 true
     */
    public static boolean isRunning(String key) {
        Timer timer = timers.get(key);
        return timer != null && timer.isRunning();
    }

    /**
     * 停止指定 timer。
     *
     * @param key 作用域键
     */
    public static void stopTimer(String key) {
        Timer timer = timers.get(key);
        if (timer != null) {
            timer.stop();
        }
    }

    /**
     * 暂停指定 timer。
     *
     * @param key 作用域键
     */
    public static void pauseTimer(String key) {
        Timer timer = timers.get(key);
        if (timer != null) {
            timer.pause();
        }
    }

    /**
     * 恢复指定 timer。
     *
     * @param key 作用域键
     */
    public static void resumeTimer(String key) {
        Timer timer = timers.get(key);
        if (timer != null) {
            timer.resume();
        }
    }

    /**
     * 判断 timer 是否已暂停。
     *
     * @param key 作用域键
     * @return 暂停返回 true
     */
    public static boolean isPaused(String key) {
        Timer timer = timers.get(key);
        return timer != null && timer.isPaused();
    }

    /**
     * 判断 timer 是否存在。
     *
     * @param key 作用域键
     * @return 存在返回 true
     */
    public static boolean exists(String key) {
        return timers.containsKey(key);
    }

    /**
     * 获取全部 timer keys。
     *
     * @return key 集合
     */
    public static Set<String> getKeys() {
        // Returns a copy, so callers may remove timers while iterating the result.
        return new HashSet<>(timers.keySet());
    }

    /**
     * 获取全部 timer names。
     *
     * @return name 集合
     */
    public static Set<String> getNames() {
        return new HashSet<>(scopeByName.keySet());
    }

    /**
     * 为 timer 添加时间。
     *
     * @param key            作用域键
     * @param secondsToAdd 要添加的秒数
     */
    public static void addTime(String key, long secondsToAdd) {
        Timer timer = timers.get(key);
        if (timer != null) {
            timer.addTime(secondsToAdd);
        }
    }

    /**
     * 从 timer 移除时间。
     *
     * @param key                作用域键
     * @param secondsToRemove  要移除的秒数
     */
    public static void removeTime(String key, long secondsToRemove) {
        Timer timer = timers.get(key);
        if (timer != null) {
            timer.removeTime(secondsToRemove);
        }
    }

    /**
     * 基于作用域 key 设置 timer 的绝对剩余秒数。
     *
     * @param key              作用域键
     * @param remainingSeconds 新的剩余秒数
     */
    public static void setTime(String key, long remainingSeconds) {
        Timer timer = timers.get(key);
        if (timer != null) {
            // Pending add and remove adjustments are discarded together with the old value.
            timer.setRemainingTime(remainingSeconds);
        }
    }

    /**
     * 重置时间调整。
     *
     * @param key 作用域键
     */
    public static void resetAdjustments(String key) {
        Timer timer = timers.get(key);
        if (timer != null) {
            // Adjustments made before a pause were already folded into the duration, so only those
            // made since then are undone.
            timer.resetAdjustments();
        }
    }

    /**
     * 在指定 timer 上设置标记。
     * <p>
     * 标记记录 timer 当前的剩余秒数。
     *
     * @param key   作用域键
     * @param label 标记名称
     * @return 创建的标记，如果 timer 不存在则返回 null
     */
    public static Mark mark(String key, String label) {
        Timer timer = timers.get(key);
        if (timer == null) return null;

        // The mark stores the remaining seconds at this moment; for a paused timer that is the
        // frozen value.
        Mark mark = timer.mark(label);

        ScopedId id = ScopedId.parse(key);
        // TimerMarkEvent is fired before the actions, and both use the same recorded seconds.
        Bukkit.getPluginManager()
                .callEvent(new TimerMarkEvent(
                        id.name(), id.scope(), id.owner(), label, mark.seconds(), mark.epochMillis()));

        // Fire actions via ActionManager
        Map<String, String> context = new HashMap<>();
        context.put("%event%", "mark");
        context.put("%id%", id.name());
        context.put("%timer%", id.name());
        context.put("%name%", id.name());
        context.put("%mark%", label);
        context.put("%seconds%", String.valueOf(mark.seconds()));
        context.put("%time%", TimeUtils.format(mark.seconds()));
        context.put("%mark_time%", TimeUtils.format(mark.seconds()));
        ActionManager.fire("timer", id, context);
        return mark;
    }

    /**
     * 获取指定标记记录的剩余秒数。
     *
     * @param key   作用域键
     * @param label 标记名称
     * @return 记录的剩余秒数，如果 timer 不存在或标记未找到则返回 -1
     */
    public static long getMarkSeconds(String key, String label) {
        Timer timer = timers.get(key);
        if (timer == null) return -1;

        Mark mark = timer.getMark(label);
        return mark == null ? -1 : mark.seconds();
    }

    /**
     * 获取指定标记创建时的时间戳。
     *
     * @param key   作用域键
     * @param label 标记名称
     * @return 创建时的时间戳（自纪元以来的毫秒数），如果未找到则返回 -1
     */
    public static long getMarkEpoch(String key, String label) {
        Timer timer = timers.get(key);
        if (timer == null) return -1;

        Mark mark = timer.getMark(label);
        return mark == null ? -1 : mark.epochMillis();
    }

    /**
     * 获取 timer 的所有标记。
     *
     * @param key 作用域键
     * @return 标记数据的副本（timer 不存在时为空映射）
     */
    public static Map<String, Mark> getMarks(String key) {
        Timer timer = timers.get(key);
        // A missing timer gives an immutable empty map, an existing one a mutable copy, so writes
        // to the result never reach the timer.
        return timer == null ? Map.of() : timer.getMarks();
    }

    /**
     * 直接向 timer 添加标记。
     *
     * @param key   作用域键
     * @param label 标记名称
     * @param mark  标记数据
     */
    public static void putMark(String key, String label, Mark mark) {
        Timer timer = timers.get(key);
        if (timer != null) {
            timer.putMark(label, mark);
        }
    }

    /**
     * 移除 timer 的指定标记。
     *
     * @param key   作用域键
     * @param label 要移除的标记名称
     * @return 如果标记被移除则返回 true，如果未找到则返回 false
     */
    public static boolean removeMark(String key, String label) {
        Timer timer = timers.get(key);
        return timer != null && timer.removeMark(label);
    }

    /**
     * 清除 timer 的所有标记。
     *
     * @param key 作用域键
     */
    public static void clearMarks(String key) {
        Timer timer = timers.get(key);
        if (timer != null) {
            timer.clearMarks();
        }
    }

    /**
     * 清除所有 timer。
     */
    public static void clearAll() {
        // Unlike shutdown, this leaves the scheduled task running; the next update simply finds no
        // timers.
        timers.clear();
        scopeByName.clear();
        lastTickSecond.clear();
    }

    /**
     * 立即对全部 timer 执行一次更新。
     *
     * <p>通常由内部调度任务调用。</p>
     */
    public static void updateTimers() {
        // 使用快照迭代，避免在遍历过程中删除条目时抛出并发修改异常
        for (Map.Entry<String, Timer> e : new ArrayList<>(timers.entrySet())) {
            String key = e.getKey();
            Timer timer = e.getValue();

            // Paused and stopped timers are skipped. A stopped timer stays registered until
            // removeTimer or clearAll and never reaches the end branch below.
            if (!timer.isRunning()) continue;

            ScopedId id = ScopedId.parse(key);
            long remaining = timer.getRemainingTime();

            // Timer clamps at 0, so a timer whose removed time overshoots ends on the next pass.
            if (remaining <= 0L) {
                timer.stop();
                // Removal happens before TimerEndEvent is fired, so listeners already see exists()
                // as false and getRemainingTime() as -1 for this key.
                removeTimer(key);
                Bukkit.getPluginManager().callEvent(new TimerEndEvent(id.name(), id.scope(), id.owner()));
                continue;
            }

            Long last = lastTickSecond.get(key);
            // At a 5-tick period each second is seen about four times, and only the first sighting
            // of a new remaining value fires. If an adjustment brings remaining back to the last
            // fired value, that value is skipped too, since only the last one is kept.
            if (last != null && last == remaining) continue;
            lastTickSecond.put(key, remaining);

            // Map.of accepts at most ten pairs; this call uses six.
            ActionManager.fire("timer", id, Map.of("%event%", "tick", "%id%", id.name(), "%timer%", id.name(),
                    "%name%", id.name(), "%seconds%", String.valueOf(remaining), "%time%", TimeUtils.format(remaining)));
            fireTick(id, remaining);
        }
    }

    private static void fireTick(ScopedId id, long remainingSeconds) {
        Bukkit.getPluginManager().callEvent(new TimerTickEvent(
                id.name(),
                id.scope(),
                id.owner(),
                remainingSeconds
        ));

        // Iterating a copy lets a handler add or remove handlers during its own callback.
        // Throwable is caught so one failing handler neither skips the rest nor aborts
        // updateTimers.
        for (TimerTickHandler handler : new ArrayList<>(tickHandlers)) {
            try {
                handler.onTick(id, remainingSeconds);
            } catch (Throwable t) {
                Aevum.getInstance().getLogger().warning("Timer tick handler error: " + t.getMessage());
            }
        }
    }
}
