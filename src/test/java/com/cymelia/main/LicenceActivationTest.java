package com.cymelia.main;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyrilia.keygensh.LicenseInformationGUI;
import com.cyrilia.licenceserver.LicenceServerStandIn;
import com.sun.net.httpserver.HttpServer;
import java.awt.Window;
import java.nio.file.Files;
import java.util.Arrays;
import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import org.junit.jupiter.api.Test;

/**
 * The licence dialog's Activate against the licence server's stand-in (stubs/src/main/java): the
 * program starts as the README starts it, with treno.license.url pointed at the stand-in. A made-up
 * key is refused by the server, and the program goes no further than its licence dialog.
 */
class LicenceActivationTest {

	static {
		// Set in the static initializer, before any program class can read user.home, so the
		// settings the program writes go to a fresh temporary directory. If that directory cannot
		// be made, the class fails to load.
		try {
			System.setProperty("user.home", Files.createTempDirectory("treno-licence-home").toString());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Test
	void madeUpKeyRefusedByLicenceServer() throws Exception {
		// Port 0 lets the system pick a free port; the URL below uses the port actually bound.
		HttpServer server = LicenceServerStandIn.start(0);
		try {
			// Set before main runs, so Activate in the licence dialog reaches this server.
			System.setProperty("treno.license.url", "http://localhost:" + server.getAddress().getPort());
			TrenoMain.main(new String[0]);
			LicenseInformationGUI dialog = null;
			// Polls every 200 ms, for up to 60 seconds, on the event thread, until the licence
			// dialog is showing.
			long end = System.currentTimeMillis() + 60_000;
			while (dialog == null && System.currentTimeMillis() < end) {
				Thread.sleep(200);
				dialog = MainWindowJobsTest.onEdt(() -> LicenseInformationGUI.get() != null && LicenseInformationGUI.get().isShowing()
						? LicenseInformationGUI.get() : null);
			}
			assertNotNull(dialog, "the licence dialog shows");
			LicenseInformationGUI shown = dialog;
			// The key is typed and Activate is clicked in a single event-thread call, so the text
			// read afterwards already reflects the click.
			String text = MainWindowJobsTest.onEdt(() -> {
				((JTextArea) MainWindowJobsTest.find(shown, JTextArea.class, c -> true)).setText("MADE-UP-KEY-0000");
				((AbstractButton) MainWindowJobsTest.find(shown, AbstractButton.class, c -> "Activate".equals(((AbstractButton) c).getText()))).doClick();
				return MainWindowJobsTest.text(shown);
			});
			assertTrue(text.contains("Licence key not valid: The licence server holds no licence with this key."), text);
			// "Connection error" would mean the server was never reached, so the refusal would not
			// have come from it.
			assertFalse(text.contains("Connection error"), text);
			// The licence check stays in force: the dialog stays, and nothing behind it connects.
			assertTrue(MainWindowJobsTest.onEdt(shown::isShowing));
			assertTrue(Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof ConnectionOptionsDialog && w.isShowing()));
			// No TrenoMain window may hold a database connection.
			assertTrue(Arrays.stream(Window.getWindows()).filter(w -> w instanceof TrenoMain).allMatch(w -> ((TrenoMain) w).connection == null));
		} finally {
			server.stop(0);
		}
	}
}
