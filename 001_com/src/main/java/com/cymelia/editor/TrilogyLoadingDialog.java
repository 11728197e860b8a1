/*
 * Undecorated dialog telling the user that Trilogy is loading, showing the loaded micro folder,
 * the rolling stock folder and whether restart on infrastructure change is active. The constructor
 * first builds the components in initComponents, then replaces their placeholder texts with
 * localized messages formatted through MessageFormat, and only then packs and centres the window,
 * so it is sized to the final texts. Each label sits in its own panel whose GroupLayout centres it
 * horizontally, and the four panels are stacked vertically in the content pane.
 */
package com.cymelia.editor;

import com.cymelia.fondamentali.dialogs.BaseDialog;
import com.cymelia.micro.TrilogyManager;

import java.awt.Font;
import java.awt.Frame;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class TrilogyLoadingDialog extends BaseDialog {
    /**
     * Labels are kept as fields because the constructor fills them after initComponents has
     * created them.
     */
    private JLabel jLabelMessage;
    private JLabel jLabelMicroFolder;
    private JLabel jLabelRestartOnInfraChange;
    private JLabel jLabelRollingStockFolder;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;


    public TrilogyLoadingDialog(Frame parent, ResourceBundle texts) {
            super(parent, false);
            // Components must exist before the texts below are set; the label fields are null
            // until this call.
            initComponents();

            setTitle(texts.getString("TrilogyLoadingDialog.title"));
            // From here the labels get their final texts; TrilogyManager must already know the
            // loaded micro and rolling stock folders, because their absolute paths are read at
            // once.
            jLabelMessage.setText(texts.getString("TrilogyLoadingDialog.trilogyLoadingMessage"));

            // microFolder
            jLabelMicroFolder.setText(MessageFormat.format(texts.getString("TrilogyLoadingDialog.microFolder"),
                TrilogyManager.getLoadedMicroFolder().getAbsolutePath()));

            // rollingStockFolder
            jLabelRollingStockFolder.setText(MessageFormat.format(texts.getString("TrilogyLoadingDialog.rollingStockFolder"),
                TrilogyManager.getLoadedRollingStockFolder().getAbsolutePath()));

            // restartOnInfraChange
            String restartOnInfraChange = TrilogyManager.isRestartOnInfraChange() ? texts.getString("TrilogyLoadingDialog.yes") : texts.getString("TrilogyLoadingDialog.no");
            // The yes/no word is localized first and then passed as the argument of the restart
            // message pattern.
            jLabelRestartOnInfraChange.setText(MessageFormat.format(texts.getString("TrilogyLoadingDialog.restartOnInfraChange"),
                restartOnInfraChange));


            // Packing again after the texts are set sizes the window to the localized strings; the
            // pack inside initComponents only measured the placeholders.
            pack();
            // A null reference centres the dialog on the screen instead of over the parent frame.
            setLocationRelativeTo(null);
        }

    /**
     * Builds the fixed component tree; every text set here is a placeholder the constructor
     * overwrites.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new JPanel();
        jLabelMessage = new JLabel();
        jPanel2 = new JPanel();
        jLabelMicroFolder = new JLabel();
        jPanel3 = new JPanel();
        jLabelRollingStockFolder = new JLabel();
        jPanel4 = new JPanel();
        jLabelRestartOnInfraChange = new JLabel();

        // Closing disposes the dialog and releases its native resources; being undecorated, it has
        // no title bar to show the title set in the constructor.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setUndecorated(true);

        // Only the main message gets the larger 14-point font; style 0 is Font.PLAIN.
        jLabelMessage.setFont(new Font("Tahoma", 0, 14));
        jLabelMessage.setText("msg");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Container gaps on both sides that can grow to Short.MAX_VALUE keep the label centred as
        // the panel widens; the other panels repeat this pattern.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabelMessage)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Zero gaps above and below make the panel exactly as tall as its label.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jLabelMessage)
                .addGap(0, 0, 0))
        );

        jLabelMicroFolder.setText("msg micro");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabelMicroFolder)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jLabelMicroFolder)
                .addGap(0, 0, 0))
        );

        jLabelRollingStockFolder.setText("msg rs");

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabelRollingStockFolder)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jLabelRollingStockFolder)
                .addGap(0, 0, 0))
        );

        jLabelRestartOnInfraChange.setText("msg infrachange");

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // Preferred gaps of 192 on each side widen the packed dialog: its preferred width is at
        // least 384 plus this label's width.
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap(192, Short.MAX_VALUE)
                .addComponent(jLabelRestartOnInfraChange)
                .addContainerGap(192, Short.MAX_VALUE))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jLabelRestartOnInfraChange)
                .addGap(0, 0, 0))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // All four panels can stretch to the full width, so each label is centred across the whole
        // dialog.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel4, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Vertically each panel keeps its preferred height; they are stacked with a preferred 17
        // gap on top, a fixed 18 gap after the message, unrelated-component spacing before the
        // last two panels, and 16 at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(17, Short.MAX_VALUE)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(16, Short.MAX_VALUE))
        );

        // First pack, for the placeholder texts; the constructor packs again once the real texts
        // are in place.
        pack();
    }//GEN-END:initComponents

}
