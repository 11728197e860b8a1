/*
 * Runs on a SwingWorker background thread and blocks on a WatchService for create and modify
 * events in the folder. Status strings are sent through publish to process, which prints them.
 * done prints a termination line. The loop ends only when cancellation is seen, either during an
 * interrupted take or between events.
 */
package com.cymelia.micro;

import com.sun.nio.file.SensitivityWatchEventModifier;
import com.cymelia.editor.TrenoBase;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;

import javax.swing.SwingWorker;

/**
 * Watches the micro folder for changes to the "micro.timestamp" file.
 * When it changes, the timestamps are updated and the base is refreshed.
 */
public class TimestampWatcherThread extends SwingWorker {

  private final TrenoBase trenoBase;
  private final File microFolder;

  public TimestampWatcherThread(final TrenoBase trenoBase, final File microFolder) {
    this.trenoBase = trenoBase;
    this.microFolder = microFolder;
  }

  @Override
  protected Object doInBackground() throws IOException {
    publish("Timestamp watcher started");
    try (final WatchService watchService = FileSystems.getDefault().newWatchService()) {
      Paths.get(microFolder.getAbsolutePath()).register(
        watchService, new WatchEvent.Kind[]{ StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY },
        SensitivityWatchEventModifier.HIGH);

      while (true) {
        final WatchKey key;
        try {
          key = watchService.take();
        } catch (InterruptedException ex) {
          // An interrupt without cancellation is ignored, and waiting resumes.
          if (isCancelled()) {
            break;
          } else {
            continue;
          }
        }

        for (final WatchEvent<?> event : key.pollEvents()) {
          if (isCancelled()) {
            return null;
          }

          // OVERFLOW events mean events were lost and carry no file name, so they are skipped.
          if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
            continue;
          }

          if (event.context() instanceof Path && (((Path) event.context()).toString()).equals("micro.timestamp")) {
            try {
              //wait a bit and then notify the base
              Thread.sleep(2000);

              // refreshRtcState runs only when updateTimestamps returns true. A TrilogyException
              // is published as a message, and the loop moves on to the next event.
              if (TrilogyManager.updateTimestamps()) {
                trenoBase.refreshRtcState();
              }
            } catch (InterruptedException ex) {
              continue;
            } catch (TrilogyException ex) {
              publish(ex.getLocalizedMessage());
              continue;
            }
            // After the timestamp file is handled once, the rest of this key's events are dropped,
            // so several events in one batch cause a single update.
            break;
          }
        }

        // Resetting the key lets it be signalled again; otherwise no further events for the folder
        // would arrive.
        key.reset();
      }
    }
    return null;
  }

  @Override
  protected void done() {
    System.out.println("Timestamp watcher terminated");
  }

  @Override
  protected void process(List l) {
    for (Object o : l) {
      if (o instanceof String)
        System.out.println((String) o);
    }
  }

}
