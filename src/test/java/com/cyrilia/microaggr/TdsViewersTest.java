package com.cyrilia.microaggr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyrilia.microaggr.model.MAModel;
import com.cyrilia.microaggr.model.ModelTdsView;
import com.cyrilia.microaggr.model.Train;
import com.cyrilia.microaggr.tdsViewSnapshot.tdsGanttViewer.TdsGanttEditorFrame;
import com.cyrilia.microaggr.tdsViewSnapshot.tdsGanttViewer.TdsGanttViewerFrame;
import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The simulator-link viewer programs: each main opens its window without error. */
class TdsViewersTest {

	final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
	Set<Window> before;
	Thread.UncaughtExceptionHandler previous;

	@BeforeEach
	void watch() {
		previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
		before = new HashSet<>(Arrays.asList(Window.getWindows()));
	}

	@AfterEach
	void closeNewWindows() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (!before.contains(w)) {
					w.dispose();
				}
			}
		});
		Thread.setDefaultUncaughtExceptionHandler(previous);
	}

	@Test
	void ganttViewerMainOpensItsWindow() throws Exception {
		TdsGanttViewerFrame.main(new String[0]);
		onEdt(() -> { }); // the window it queued
		onEdt(() -> { }); // the events the window queued while opening
		assertTrue(newShowing(TdsGanttViewerFrame.class), "TdsGanttViewerFrame is showing");
		assertTrue(uncaught.isEmpty(), () -> "failed on the event thread: " + uncaught);
	}

	@Test
	void modelTdsViewMainOpensItsWindow() throws Exception {
		// An export folder without trains: the importer gives an empty model.
		String folder = Files.createTempDirectory("trenissimo").toString();
		ModelTdsView.main(new String[] {folder});
		onEdt(() -> { });
		onEdt(() -> { });
		assertTrue(newShowing(TdsGanttEditorFrame.class), "TdsGanttEditorFrame is showing");
		assertTrue(uncaught.isEmpty(), () -> "failed on the event thread: " + uncaught);
	}

	boolean newShowing(Class<?> type) {
		return Arrays.stream(Window.getWindows()).anyMatch(w -> !before.contains(w) && type.isInstance(w) && w.isShowing());
	}

	static void onEdt(Runnable r) throws Exception {
		CompletableFuture<Void> done = new CompletableFuture<>();
		SwingUtilities.invokeLater(() -> {
			try {
				r.run();
				done.complete(null);
			} catch (Throwable e) {
				done.completeExceptionally(e);
			}
		});
		done.get(60, TimeUnit.SECONDS);
	}

	@Test
	void modelTdsViewMainOnAMissingFolderOpensItsWindow() throws Exception {
		// An export folder that is not there: the importer gives an empty model as well.
		// Swing is built on the event thread only: while that thread is busy, main leaves the window to it.
		CountDownLatch busy = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		ModelTdsView.main(new String[] {Files.createTempDirectory("trenissimo").resolve("missing").toString()});
		boolean builtOffTheEventThread = Arrays.stream(Window.getWindows()).anyMatch(w -> !before.contains(w));
		busy.countDown();
		assertFalse(builtOffTheEventThread, "main built its window off the event thread");
		onEdt(() -> { });
		onEdt(() -> { });
		assertTrue(newShowing(TdsGanttEditorFrame.class), "TdsGanttEditorFrame is showing");
		assertTrue(uncaught.isEmpty(), () -> "failed on the event thread: " + uncaught);
	}

	@Test
	void renamingATrainToItsOwnIdKeepsIt() {
		MAModel model = new MAModel();
		model.setTrains(List.of(new Train("101D", new ArrayList<>())));
		model.renameTrain("101D", "101D");
		assertEquals(Set.of("101D"), model.getTrains().keySet());
	}
}
