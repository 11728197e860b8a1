/*
 * Saves and restores window position, size and maximized state in a string-keyed map. Restoring
 * also sets the application icon and adds the default-cursor listener. It can register an instance
 * of this class as a global key listener, and it binds Ctrl+S, Ctrl+P and Ctrl+W on DocumentHandle
 * windows. A stored position is only kept if it still falls on a connected screen. The return
 * value says whether the saved state was complete; when it was not, a pack-and-center pass is
 * queued. The global listener sends unconsumed Ctrl key releases to the shared static
 * shortcutHandler.
 */
package com.cymelia.fondamentali;

import com.cymelia.editor.TrenoBase;
import com.cymelia.main.TrenoMain;

import java.awt.AWTEvent;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.GeneralPath;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class WindowPlacement implements AWTEventListener {

    public static final int SCREEN_MARGIN = 50;
    /**
     * This static handler is shared by every registered listener; while it is null, Ctrl shortcuts
     * are ignored.
     */
    public static TrenoBase shortcutHandler = null;

    /**
     * Writes posX and posY for any window. Dialogs also store their width and height. A frame
     * stores its size only when it is not maximized, so the last normal size survives maximizing,
     * and it always stores the Massimizzato flag. A null map stores nothing.
     */
    public static void saveWindowState(Window finestra, Map<String, Object> dati) {
        if (dati == null) {
            return;
        }
        dati.put("posX", finestra.getLocation().x);
        dati.put("posY", finestra.getLocation().y);

        if (finestra instanceof JDialog) {
            dati.put("Width", finestra.getWidth());
            dati.put("Height", finestra.getHeight());
        }
        if (finestra instanceof JFrame) {
            if ((((JFrame) finestra).getExtendedState() & JFrame.MAXIMIZED_BOTH) == 0) {
                dati.put("Width", finestra.getWidth());
                dati.put("Height", finestra.getHeight());
            }
            dati.put("Massimizzato", (((JFrame) finestra).getExtendedState() & JFrame.MAXIMIZED_BOTH) != 0);
        }
    }

    /**
     * Windows other than JFrame or JDialog count as resizable.
     */
    private static boolean isWindowResizable(Window finestra) {
        boolean ret = true;

        if (finestra instanceof JFrame) {
            ret = ((JFrame) finestra).isResizable();
        } else if (finestra instanceof JDialog) {
            ret = ((JDialog) finestra).isResizable();
        }
        return ret;
    }

    public static boolean restoreWindow(Window finestra, Map<String, Object> dati) {
        return restoreWindowState(finestra, dati, true);
    }

    public static boolean restoreWindowState(Window finestra, Map<String, Object> dati) {
        return restoreWindow(finestra, dati);
    }

    /**
     * Returns true only when the map already held Width, Height, posX and posY; otherwise the
     * window is packed and centered later. Missing entries are written back into the caller's map
     * as defaults.
     */
    public static boolean restoreWindowState(Window finestra, Map<String, Object> dati, boolean aggiungiListener) {
        boolean mostrataSubito = true;

        finestra.setIconImage(TrenoMain.trenoNaming.getIconImage());
        finestra.addMouseListener(new DefaultCursorListener(finestra));
        // Each call with aggiungiListener true adds another key listener to the toolkit.
        if (aggiungiListener) {
            finestra.getToolkit().addAWTEventListener(new WindowPlacement(), AWTEvent.KEY_EVENT_MASK);
        }

        // A null map is replaced by a local one, so its defaults are not kept anywhere.
        if (dati == null) {
            dati = new HashMap<>();
        }
        if (dati.get("Massimizzato") == null) {
            dati.put("Massimizzato", false);
        }
        if (dati.get("Width") == null) {
            dati.put("Width", finestra.getWidth());
            mostrataSubito = false;
        }
        if (dati.get("Height") == null) {
            dati.put("Height", finestra.getHeight());
            mostrataSubito = false;
        }
        // The packed size becomes the minimum size, so the window cannot be shrunk below its
        // preferred layout.
        finestra.pack();
        finestra.setMinimumSize(finestra.getSize());

        // Document windows get Ctrl+S, Ctrl+P and Ctrl+W bindings that work while any component in
        // the window has focus; the false argument binds them to key press, not release.
        if (finestra instanceof DocumentHandle) {
            JComponent bersaglio;
            DocumentHandle dh = (DocumentHandle) finestra;
            SaveAction sa = new SaveAction(dh);
            PrintAction pa = new PrintAction(dh);
            CloseAction ca = new CloseAction(dh);

            if (finestra instanceof JFrame) {
                bersaglio = ((JFrame) finestra).getRootPane();
            } else if (finestra instanceof JDialog) {
                bersaglio = ((JDialog) finestra).getRootPane();
            } else {
                bersaglio = null;
            }
            if (bersaglio != null) {
                InputMap im = bersaglio.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
                ActionMap am = bersaglio.getActionMap();
                if (im != null && am != null) {
                    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK, false), "saveRelease");
                    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK, false), "printRelease");
                    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK, false), "disposeRelease");

                    am.put("saveRelease", sa);
                    am.put("printRelease", pa);
                    am.put("disposeRelease", ca);
                }
            }
        }
        Point punto = new Point();
        GeneralPath rettangoloSchermo;
        GraphicsConfiguration graficaConf[];
        GraphicsDevice scherm[];
        int i;
        int j;

        if (dati.get("posX") != null && dati.get("posY") != null) {
            punto.x = Integer.parseInt(dati.get("posX").toString());
            punto.y = Integer.parseInt(dati.get("posY").toString());
            // The bounds of every configuration of every screen are joined into one shape, which
            // is used to test whether the saved position is still visible.
            rettangoloSchermo = new GeneralPath();
            scherm = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
            for (i = 0; i < scherm.length; i++) {
                graficaConf = scherm[i].getConfigurations();
                for (j = 0; j < graficaConf.length; j++) {
                    rettangoloSchermo.append(graficaConf[j].getBounds(), false);
                }
            }

            // Maximized frames are nudged 8 pixels right and down before the test.
            if (finestra instanceof JFrame && (((JFrame) finestra).getExtendedState() & JFrame.MAXIMIZED_BOTH) != 0) {
                punto.x += 8;
                punto.y += 8;
            }
            // The menubar height is the screen height minus the usable height, for example
            // 1080-1055=25. A saved point (100,900) is tested as (100,975) and kept on a 1920x1080
            // screen, while (3000,100) on that single screen moves to the default screen's origin.
            int altezzaMenubar = Toolkit.getDefaultToolkit().getScreenSize().height - GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().height;
            if (!rettangoloSchermo.contains(punto.x, punto.y + altezzaMenubar + SCREEN_MARGIN)) {
                Rectangle rettangoloScreenPredefinito;
                GraphicsConfiguration graficaConfigurazioneDefault;
                GraphicsDevice dispositivoDefault;
                dispositivoDefault = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
                graficaConfigurazioneDefault = dispositivoDefault.getDefaultConfiguration();
                rettangoloScreenPredefinito = graficaConfigurazioneDefault.getBounds();
                punto.x = rettangoloScreenPredefinito.x;
                punto.y = rettangoloScreenPredefinito.y;
            }
            // On Mac OS X the top edge is kept at least 20 pixels down.
            if (punto.y < 20 && (System.getProperty("os.name").equals("Mac OS X"))) {
                punto.y = 20;
            }
            finestra.setLocation(punto);
        } else {
            // Without a saved position, the window's top-left corner goes to the center of the
            // default screen's first configuration, and the window is re-packed with a size of at
            // least 1x1.
            mostrataSubito = false;
            GraphicsConfiguration graficaConf1[];
            graficaConf1 = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getConfigurations();
            if (graficaConf1.length > 0) {
                Rectangle rettangolo = graficaConf1[0].getBounds();
                finestra.setLocation(rettangolo.x + rettangolo.width / 2, rettangolo.y + rettangolo.height / 2);
            }
            finestra.pack();
            finestra.setMinimumSize(finestra.getSize());
            finestra.setSize(Math.max(1, finestra.getWidth()), Math.max(1, finestra.getHeight()));
        }

        // The maximized flag only applies to frames. Otherwise a resizable window grows to the
        // stored size but never below its current packed size; for example, stored 300x200 with
        // packed 400x300 stays 400x300.
        if ((Boolean) dati.get("Massimizzato")) {
            if (finestra instanceof JFrame) {
                ((JFrame) finestra).setExtendedState(((JFrame) finestra).getExtendedState() | JFrame.MAXIMIZED_BOTH);
            }
        } else if (isWindowResizable(finestra)) {
            finestra.setSize(Math.max((Integer) dati.get("Width"), finestra.getWidth()),
                    Math.max((Integer) dati.get("Height"), finestra.getHeight()));
        }

        // An incomplete state is packed and centered later on the event thread; a complete state
        // only triggers a repaint of all windows.
        if (!mostrataSubito) {
            SwingUtilities.invokeLater(new PackAndCenterTask(finestra));
        } else {
            SwingUtilities.invokeLater(new RepaintAllTask());
        }
        return mostrataSubito;
    }

    /**
     * Invoked when an event is dispatched in the AWT.
     *
     * @param event L'evento verificato
     */
    @Override
    public void eventDispatched(AWTEvent event) {
        // Reacts only to key releases with Ctrl held that no one has consumed yet. If the handler
        // knows a menu command for the key code, the event is consumed so no other listener acts
        // on it, and the command is opened.
        if (event instanceof KeyEvent) {
            KeyEvent kev = (KeyEvent) event;

            if (!kev.isConsumed()
                    && kev.getID() == KeyEvent.KEY_RELEASED
                    && (kev.getModifiers() & KeyEvent.CTRL_MASK) != 0
                    && shortcutHandler != null) {

                if (shortcutHandler.hasMenuCommand(kev.getKeyCode())) {
                    kev.consume();
                    shortcutHandler.openMenuCommand(kev.getKeyCode());
                }
            }
        }
    }
}
