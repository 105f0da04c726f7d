package com.obnebex.common.bluetooth;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * MessageQueueThread This is a simple thread which pulls messages off of a shared queue and lets
 * the implementing code process them as required. After each processed message the worker waits
 * until it is woken by wakeWorker().
 */
public abstract class MessageQueueThread<T> extends Thread {
  private LinkedBlockingQueue<T> queue;
  private boolean stopped = false;
  /** Set by wakeWorker, so a wake that comes before the worker waits is not lost. */
  private boolean woken = false;

  public MessageQueueThread() {
    queue = new LinkedBlockingQueue<>();
  }

  /** Sets the flag to stop the thread on the next pass */
  public final void stopProcessing() {
    // The notify lets a worker waiting after a message see the flag; an idle worker sees it when
    // its poll times out.
    stopped = true;
    wakeWorker();
  }

  public final void clearQueue() {
    synchronized (queue) {
      queue.clear();
    }
  }

  /**
   * Wakes the worker thread which is waiting after having processed a message.
   */
  public final void wakeWorker() {
    synchronized (queue) {
      woken = true;
      queue.notify();
    }
  }

  /**
   * Enqueues a new message.
   *
   * @param message The message to be enqueued.
   */
  public final void enqueue(T message) {
    try {
      synchronized (queue) {
        // The queue is unbounded, so put does not block.
        queue.put(message);
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Checks in its own thread for the availability of new messages. If a new message is available,
   * the worker will pull it off of the queue and process it.
   */
  @Override
  public void run() {
    while (!stopped) {
      try {
        // The 5 second timeout makes an idle worker recheck stopped.
        T task = queue.poll(5000, TimeUnit.MILLISECONDS);
        if (task != null) {
          synchronized (queue) {
            woken = false;
          }
          process(task);
          synchronized (queue) {
            try {
              // No timeout: the worker stays here until wakeWorker or stopProcessing notifies; a
              // wake that came while the message was processed counts too. An interrupt is printed
              // and the loop goes on.
              while (!woken && !stopped) {
                queue.wait();
              }
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Must be implemented by the specific implementation of MessageQueueThread.
   *
   * @param message The message to be processed.
   */
  public abstract void process(T message);
}
