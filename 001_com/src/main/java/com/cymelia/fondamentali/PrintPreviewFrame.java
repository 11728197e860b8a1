package com.cymelia.fondamentali;

import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Anteprima di stampa di un pannello: stampa su carta (verticale o orizzontale) ed esportazione
 * come immagine PNG, alla dimensione del pannello o a una dimensione scelta.
 */
public class PrintPreviewFrame extends BaseFrame {

    /** Dimensioni del pannello e dell'immagine da esportare. */
    public int origWidth, origHeight, width, height;
    private final JComponent panel;
    private final Printable printable;
    private final ResourceBundle testi;
    private final JLabel preview = new JLabel();
    private final JLabel exportSize = new JLabel();
    private final JTextField zoom = new JTextField("100", 4);
    private final JComboBox<String> orientation = new JComboBox<>();

    public PrintPreviewFrame(Frame owner, JComponent panel, Printable printable, int width, int height) {
        this(owner, "", panel, printable, width, height);
    }

    /**
     * @param printable stampa al posto del pannello; null stampa il pannello scalato sulla pagina
     */
    public PrintPreviewFrame(Frame owner, String title, JComponent panel, Printable printable, int width, int height) {
        this.panel = panel;
        this.printable = printable;
        this.origWidth = this.width = width;
        this.origHeight = this.height = height;
        testi = ResourceBundle.getBundle("com.cymelia.fondamentali.testi", TrenoMain.lingua);
        setTitle(testi.getString("PrintPreview.titolo") + " " + title);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        orientation.addItem(testi.getString("PrintPreview.orizzontale"));
        orientation.addItem(testi.getString("PrintPreview.verticale"));
        orientation.addItemListener(new EditorItemListener(this));
        zoom.addKeyListener(new EditorKeyListener(this));
        JButton print = new JButton(testi.getString("PrintPreview.stampa"));
        print.addActionListener(new EditorButtonListener(this));
        JButton export = new JButton(testi.getString("PrintPreview.esporta"));
        export.addActionListener(new EditorCommandListener(this));
        JButton size = new JButton(testi.getString("PrintPreview.dimensioni"));
        size.addActionListener(new EditorActionListener(this));
        JButton refresh = new JButton(testi.getString("PrintPreview.aggiorna"));
        refresh.addActionListener(new EditorRefreshListener(this));
        JPanel bar = new JPanel();
        bar.add(orientation);
        bar.add(zoom);
        bar.add(new JLabel("%"));
        bar.add(refresh);
        bar.add(print);
        bar.add(size);
        bar.add(export);
        bar.add(exportSize);
        getContentPane().add(bar, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(preview), BorderLayout.CENTER);
        updateExportSize(origWidth, origHeight, width, height);
        handleRefreshAction(null);
        setSize(900, 700);
        setLocationRelativeTo(owner);
    }

    /** Disegna il pannello in un'immagine della dimensione data. */
    private BufferedImage render(int w, int h) {
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(panel.getBackground());
        g.fillRect(0, 0, w, h);
        g.scale((double) w / Math.max(1, origWidth), (double) h / Math.max(1, origHeight));
        panel.printAll(g);
        g.dispose();
        return img;
    }

    public void updateExportSize(double origWidth, double origHeight, int width, int height) {
        exportSize.setText(width + " x " + height);
    }

    void handleRefreshAction(ActionEvent e) {
        double scale;
        try {
            scale = Double.parseDouble(zoom.getText().trim()) / 100.0;
        } catch (NumberFormatException ex) {
            scale = 1;
        }
        Image img = render(origWidth, origHeight).getScaledInstance(Math.max(1, (int) (origWidth * scale)), Math.max(1, (int) (origHeight * scale)), Image.SCALE_SMOOTH);
        preview.setIcon(new ImageIcon(img));
    }

    void handleKeyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            handleRefreshAction(null);
        }
    }

    void handleItemStateChanged(ItemEvent e) {
        handleRefreshAction(null);
    }

    /** Stampa, scalando il pannello sull'area stampabile. */
    void handleButtonAction(ActionEvent e) {
        PrinterJob job = PrinterJob.getPrinterJob();
        PageFormat pf = job.defaultPage();
        pf.setOrientation(orientation.getSelectedIndex() == 0 ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
        job.setPrintable(printable != null ? printable : (Graphics g, PageFormat f, int page) -> {
            if (page > 0) {
                return Printable.NO_SUCH_PAGE;
            }
            Graphics2D g2 = (Graphics2D) g;
            g2.translate(f.getImageableX(), f.getImageableY());
            double s = Math.min(f.getImageableWidth() / Math.max(1, origWidth), f.getImageableHeight() / Math.max(1, origHeight));
            g2.scale(s, s);
            panel.printAll(g2);
            return Printable.PAGE_EXISTS;
        }, pf);
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException ex) {
                Dialogs.showMessageWithType(this, ex.getMessage(), testi.getString("PrintPreview.errore"), Dialogs.ERROR_MESSAGE_TYPE);
            }
        }
    }

    /** Sceglie la dimensione dell'immagine da esportare. */
    void handleEditorAction(ActionEvent e) {
        new CustomExportImageSizeDialog(this, true, testi, this).setVisible(true);
    }

    /** Esporta il pannello come PNG alla dimensione scelta. */
    void handleCommandAction(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File f = chooser.getSelectedFile();
        if (!f.getName().toLowerCase().endsWith(".png")) {
            f = new File(f.getPath() + ".png");
        }
        try {
            ImageIO.write(render(width, height), "png", f);
        } catch (IOException ex) {
            Dialogs.showMessageWithType(this, ex.getMessage(), testi.getString("PrintPreview.errore"), Dialogs.ERROR_MESSAGE_TYPE);
        }
    }
}
