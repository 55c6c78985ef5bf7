/*
 * d and e always write to logcat. append keeps the line and notifies observers only while enabled
 * is true. The text buffer is guarded by its own lock, and the observer list is copy-on-write, so
 * it can change during a notification.
 */
package com.alnoro.wrenda.commonlibrary.tools;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Log lines kept in memory for an on-screen debug window while enabled; every line also goes to
 * logcat.
 */
public class ScreenLog {
  public interface LogObserver {
    void onLogChanged();
  }

  /**
   * Lines logged while this is false are never kept for the screen, even if it is turned on later.
   */
  public static boolean enabled = false;

  private static final StringBuilder log = new StringBuilder();
  private static final List<LogObserver> observers = new CopyOnWriteArrayList<>();

  public static void d(String tag, String msg) {
    LogUtils.d(tag, msg);
    append("D/" + tag + ": " + msg);
  }

  public static void e(String tag, String msg) {
    LogUtils.e(tag, msg);
    append("E/" + tag + ": " + msg);
  }

  private static void append(String line) {
    if (!enabled) {
      return;
    }
    synchronized (log) {
      log.append(line).append('\n');
    }
    notifyObservers();
  }

  public static String getScreenLog() {
    synchronized (log) {
      return log.toString();
    }
  }

  public static void clearScreenLog() {
    synchronized (log) {
      log.setLength(0);
    }
  }

  /**
   * A screen adds a new observer each time it opens the window, so an observer replaces any
   * earlier one of its own class: the old view is neither kept alive nor updated.
   */
  public static void addScreenLogObserver(LogObserver observer) {
    // Removing inside this loop works because CopyOnWriteArrayList iterates over a snapshot.
    for (LogObserver o : observers) {
      if (o.getClass() == observer.getClass()) {
        observers.remove(o);
      }
    }
    observers.add(observer);
  }

  private static void notifyObservers() {
    for (LogObserver o : observers) {
      // Observers run on whichever thread logged the line, after the buffer lock is released.
      o.onLogChanged();
    }
  }
}
