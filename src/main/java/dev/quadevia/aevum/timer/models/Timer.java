package dev.quadevia.aevum.timer.models;

import dev.quadevia.aevum.mark.Mark;

import java.util.HashMap;
import java.util.Map;

/**
 * <h2>Timer</h2>
 *
 * <p>可暂停的倒计时，支持标记记录。</p>
 * <p>
 * 标记记录当前剩余秒数 + 纪元时间戳。
 * 标记不会暂停 timer。
 */
public class Timer {
    private long countdownTime;
    private long timeAdjustment;
    private long startTime;
    private boolean running;
    private boolean paused;

    /**
     * 按名称存储的 mark 标记。
     */
    private final Map<String, Mark> marks = new HashMap<>();

    /**
     * 构造指定时长的 timer。
     *
     * @param countdownTimeInSeconds 倒计时时长（秒）
     */
    public Timer(long countdownTimeInSeconds) {
        this.countdownTime = countdownTimeInSeconds;
        this.timeAdjustment = 0;
        this.startTime = 0;
        this.running = false;
        this.paused = false;
    }

    /**
     * 启动 timer。
     */
    public void start() {
        // A second start on a running timer does not reset its clock.
        if (running) return;

        this.startTime = System.currentTimeMillis();
        this.running = true;
        this.paused = false;
    }

    /**
     * 停止 timer。
     */
    public void stop() {
        // startTime and countdownTime are kept, so after stop the remaining value reads
        // countdownTime + timeAdjustment with no elapsed time subtracted.
        this.running = false;
        this.paused = false;
    }

    /**
     * 暂停 timer。
     */
    public void pause() {
        if (!running || paused) return;

        // The adjustment is folded into countdownTime so the frozen value survives resume.
        // startTime is left as it is and reset in resume.
        this.countdownTime = getRemainingTime();
        this.timeAdjustment = 0;
        this.paused = true;
    }

    /**
     * 恢复 timer。
     */
    public void resume() {
        if (!running || !paused) return;

        // Restarting from now keeps the paused interval out of the elapsed time.
        this.startTime = System.currentTimeMillis();
        this.paused = false;
    }

    /**
     * 判断 timer 是否正在运行（未暂停）。
     *
     * @return 运行中返回 true
     */
    public boolean isRunning() {
        return running && !paused;
    }

    /**
     * 判断 timer 是否已暂停。
     *
     * @return 已暂停返回 true
     */
    public boolean isPaused() {
        return running && paused;
    }

    /**
     * 为 timer 添加时间。
     *
     * @param secondsToAdd 要添加的秒数
     */
    public void addTime(long secondsToAdd) {
        this.timeAdjustment += secondsToAdd;
    }

    /**
     * 从 timer 移除时间。
     *
     * @param secondsToRemove 要移除的秒数
     */
    public void removeTime(long secondsToRemove) {
        // This may drive the total below zero; getRemainingTime clamps the result to 0.
        this.timeAdjustment -= secondsToRemove;
    }

    /**
     * <h2>setRemainingTime</h2>
     *
     * <p>将 timer 的<strong>绝对剩余秒数</strong>设为给定值。</p>
     * <p>
     * 内部实现：通过清空 timeAdjustment 并重置 countdownTime。
     * 如果 timer 正在运行，startTime 会被重置为当前系统时间，
     * 以使新值立即生效。
     *
     * @param remainingSeconds 新的剩余秒数（负数/0 会被钳制为 0）
     */
    public void setRemainingTime(long remainingSeconds) {
        this.countdownTime = remainingSeconds;
        this.timeAdjustment = 0;
        // While paused or stopped no clock runs, so countdownTime alone is read.
        if (running && !paused) this.startTime = System.currentTimeMillis();
    }

    /**
     * 重置时间调整。
     */
    public void resetAdjustments() {
        this.timeAdjustment = 0;
    }

    /**
     * 创建并存储带给定名称的标记。
     * <p>
     * 标记记录当前剩余秒数和纪元时间戳。
     * 标记不会暂停 timer。
     *
     * @param label 标记名称
     * @return 创建的标记
     */
    public Mark mark(String label) {
        Mark mark = new Mark(getRemainingTime(), System.currentTimeMillis());
        marks.put(label, mark);
        return mark;
    }

    /**
     * 通过名称获取标记。
     *
     * @param label 标记名称
     * @return 标记数据，如果未找到则返回 null
     */
    public Mark getMark(String label) {
        return marks.get(label);
    }

    /**
     * 获取所有标记的副本。
     *
     * @return 标记数据的副本
     */
    public Map<String, Mark> getMarks() {
        return new HashMap<>(marks);
    }

    /**
     * 直接向 timer 添加标记。
     *
     * @param label 标记名称
     * @param mark  标记数据
     */
    public void putMark(String label, Mark mark) {
        marks.put(label, mark);
    }

    /**
     * 移除标记。
     *
     * @param label 要移除的标记名称
     * @return 如果标记被移除则返回 true，如果未找到则返回 false
     */
    public boolean removeMark(String label) {
        return marks.remove(label) != null;
    }

    /**
     * 清除所有标记。
     */
    public void clearMarks() {
        marks.clear();
    }

    /**
     * 获取剩余时间（秒）。
     *
     * @return 剩余时间（秒）
     */
    public long getRemainingTime() {
        if (!running || paused) {
            return Math.max(countdownTime + timeAdjustment, 0);
        }

        long elapsed = System.currentTimeMillis() - startTime;
        long elapsedSeconds = elapsed / 1000L;
        // Elapsed time is floored to whole seconds: countdown 60, adjustment +10 and 1500 ms
        // elapsed give 70 - 1 = 69.
        return Math.max(countdownTime + timeAdjustment - elapsedSeconds, 0);
    }

    /**
     * 格式化时间显示（秒）为 MM:SS 或 HH:MM:SS。
     *
     * @param totalSeconds 要格式化的总秒数
     * @return 格式化后的时间字符串
     */
    public String formatTime(long totalSeconds) {
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        // Hours appear only when nonzero: 3725 gives 01:02:05, 125 gives 02:05.
        if (hours > 0) return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        return String.format("%02d:%02d", minutes, seconds);
    }
}
