package com.cymelia.importazioni.csv;

import com.cymelia.database.TimetableInterface;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ResourceBundle;
import javax.swing.JFileChooser;

public class ImportaPianificatoCSV extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	/**
	 * Reads the maximum number of automatic passes and starts the import. If the field does not
	 * parse as an int, the text is reset to the planner default and a warning with message type 2
	 * is shown. It then returns before a planner is built or a thread is started.
	 */
	final void jButtonCaricaPianificatoActionPerformed(ActionEvent evt) {
		int maxAutoPasses = 0;
		try {
			// Any exception from the parse, not only a number format error, takes the reset path
			// below.
			maxAutoPasses = Integer.parseInt(jTextFieldMaxAutoPasses.getText());
		} catch (Exception e) {
			// Puts the default back in the field so the next click parses a valid number without
			// the user retyping it.
			jTextFieldMaxAutoPasses.setText("" + RoutePlanner.defaultMaxLocalities());
			Dialogs.showMessageWithType(this, testi.getString("ImportaPianificatoDaCSV.valoreProlungamentoNonValido"), "",
					2);
			return;
		}
		// The planner is replaced on every valid click, before the running-thread check below.
		umpt = new RoutePlanner(interfacciaOrario, maxAutoPasses);
		// Only one import thread is allowed. While the field still holds a thread, further clicks
		// start nothing new.
		if (threadImportazionePianificato != null)
			return;
		threadImportazionePianificato = new ImportaPianificatoCSV.ThreadImportazionePianificato();
		threadImportazionePianificato.start();
	}

    /**
     * The departure column and its label apply only to arrival/departure mode. The transit column
     * also needs its own checkbox, so it is enabled only when both are selected.
     */
    final void jRadioButtonArrivoPartenzaItemStateChanged(java.awt.event.ItemEvent evt) {
        jCheckBoxTransitoSuColonna.setEnabled(jRadioButtonArrivoPartenza.isSelected());
        jLabelPartenza.setEnabled(jRadioButtonArrivoPartenza.isSelected());
        // The transit label and combo depend on two controls, so this handler and the checkbox
        // handler both recompute the same conjunction.
        jLabelTransito.setEnabled(jRadioButtonArrivoPartenza.isSelected() && jCheckBoxTransitoSuColonna.isSelected());
        jComboBoxColonnaTransito.setEnabled(jRadioButtonArrivoPartenza.isSelected() && jCheckBoxTransitoSuColonna.isSelected());
        jComboBoxColonnaPartenza.setEnabled(jRadioButtonArrivoPartenza.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jCheckBoxTransitoSuColonnaItemStateChanged(ItemEvent evt) {
        jLabelTransito.setEnabled(jCheckBoxTransitoSuColonna.isSelected());
        jComboBoxColonnaTransito.setEnabled(jCheckBoxTransitoSuColonna.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    /**
     * The dwell format choice and dwell column matter only in arrival/dwell mode.
     */
    final void jRadioButtonArrivoSostaItemStateChanged(ItemEvent evt) {
        jRadioButtonSostaFormattata.setEnabled(jRadioButtonArrivoSosta.isSelected());
        jRadioButtonSostaInSecondi.setEnabled(jRadioButtonArrivoSosta.isSelected());
        jLabelSosta.setEnabled(jRadioButtonArrivoSosta.isSelected());
        jComboBoxColonnaSosta.setEnabled(jRadioButtonArrivoSosta.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jCheckBoxCategoriaDaColonnaItemStateChanged(ItemEvent evt) {
        jComboBoxColonnaCategoria.setEnabled(jCheckBoxCategoriaDaColonna.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    /**
     * In each "fixed or from column" group, the outer checkbox enables both radio buttons. Each
     * combo is enabled only when the checkbox and its own radio are both selected, so a disabled
     * group never leaves a combo active.
     */
    final void jCheckBoxImportaComposizioneItemStateChanged(ItemEvent evt) {
        jRadioButtonComposizioneFissa.setEnabled(jCheckBoxImportaComposizione.isSelected());
        jComboBoxComposizioneFissa.setEnabled(jCheckBoxImportaComposizione.isSelected() && jRadioButtonComposizioneFissa.isSelected());
        jRadioButtonComposizioneDaColonna.setEnabled(jCheckBoxImportaComposizione.isSelected());
        jComboBoxColonnaComposizione.setEnabled(jCheckBoxImportaComposizione.isSelected() && jRadioButtonComposizioneDaColonna.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jRadioButtonComposizioneFissaItemStateChanged(ItemEvent evt) {
        jComboBoxComposizioneFissa.setEnabled(jCheckBoxImportaComposizione.isSelected() && jRadioButtonComposizioneFissa.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jRadioButtonComposizioneDaColonnaItemStateChanged(ItemEvent evt) {
        jComboBoxColonnaComposizione.setEnabled(jCheckBoxImportaComposizione.isSelected() && jRadioButtonComposizioneDaColonna.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jCheckBoxImportaCommentoItemStateChanged(ItemEvent evt) {
        jComboBoxColonnaCommento.setEnabled(jCheckBoxImportaCommento.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jCheckBoxImportaPeriodicitaItemStateChanged(ItemEvent evt) {
        jRadioButtonPeriodicitaFissa.setEnabled(jCheckBoxImportaPeriodicita.isSelected());
        jComboBoxPeriodicitaFissa.setEnabled(jCheckBoxImportaPeriodicita.isSelected() && jRadioButtonPeriodicitaFissa.isSelected());
        jRadioButtonPeriodicitaDaColonna.setEnabled(jCheckBoxImportaPeriodicita.isSelected());
        jComboBoxColonnaPeriodicita.setEnabled(jCheckBoxImportaPeriodicita.isSelected() && jRadioButtonPeriodicitaDaColonna.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jRadioButtonPeriodicitaFissaItemStateChanged(ItemEvent evt) {
        jComboBoxPeriodicitaFissa.setEnabled(jCheckBoxImportaPeriodicita.isSelected() && jRadioButtonPeriodicitaFissa.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jRadioButtonPeriodicitaDaColonnaItemStateChanged(ItemEvent evt) {
        jComboBoxColonnaPeriodicita.setEnabled(jCheckBoxImportaPeriodicita.isSelected() && jRadioButtonPeriodicitaDaColonna.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jCheckBoxImportaPiazzamentoItemStateChanged(java.awt.event.ItemEvent evt) {
        jComboBoxColonnaPiazzamento.setEnabled(jCheckBoxImportaPiazzamento.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    /**
     * Partial line match and strict mode apply only when the line is read from a column. They
     * follow the same checkbox-and-radio rule as the column combo.
     */
    final void jCheckBoxImportaLineaItemStateChanged(ItemEvent evt) {
        jRadioButtonLineaFissa.setEnabled(jCheckBoxImportaLinea.isSelected());
        jComboBoxLineaFissa.setEnabled(jCheckBoxImportaLinea.isSelected() && jRadioButtonLineaFissa.isSelected());
        jRadioButtonLineaDaColonna.setEnabled(jCheckBoxImportaLinea.isSelected());
        jComboBoxColonnaLinea.setEnabled(jCheckBoxImportaLinea.isSelected() && jRadioButtonLineaDaColonna.isSelected());
        jCheckBoxMatchLineaParziale.setEnabled(jCheckBoxImportaLinea.isSelected() && jRadioButtonLineaDaColonna.isSelected());
        jCheckBoxModoRigoroso.setEnabled(jCheckBoxImportaLinea.isSelected() && jRadioButtonLineaDaColonna.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jRadioButtonLineaFissaItemStateChanged(ItemEvent evt) {
        jComboBoxLineaFissa.setEnabled(jCheckBoxImportaLinea.isSelected() && jRadioButtonLineaFissa.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jRadioButtonLineaDaColonnaItemStateChanged(java.awt.event.ItemEvent evt) {
        jComboBoxColonnaLinea.setEnabled(jCheckBoxImportaLinea.isSelected() && jRadioButtonLineaDaColonna.isSelected());
        jCheckBoxMatchLineaParziale.setEnabled(jCheckBoxImportaLinea.isSelected() && jRadioButtonLineaDaColonna.isSelected());
        jCheckBoxModoRigoroso.setEnabled(jCheckBoxImportaLinea.isSelected() && jRadioButtonLineaDaColonna.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

	final void jCheckBoxImportaArcoDaNomeItemStateChanged(ItemEvent evt) {
		jComboBoxColonnaArco.setEnabled(jCheckBoxImportaArcoDaNome.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

	/**
	 * Offers a save dialog limited to .tmpl files, starting in the last template directory if one
	 * is stored.
	 */
	final void jButtonSalvaTemplateActionPerformed(ActionEvent evt) {
		JFileChooser fc = new JFileChooser();
		Object objTemplate=null;
		String pathTemplate = null;
		try {
			// When no directory is stored, the lookup yields null and toString throws. The empty
			// catch turns that into a null path, so the chooser keeps its default directory.
			objTemplate = trenoBase.getScenarioData(nomeModulo).get("templateDir");
			pathTemplate = objTemplate.toString();
		} catch (Exception e) {
		}
		if (pathTemplate != null)
			fc.setCurrentDirectory(new java.io.File(pathTemplate));
		fc.setDialogTitle(testi.getString("ImportaPianificatoCSV2.salvaTemplate"));
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileFilter(new SimpleFileFilter("tmpl"));

		int returnVal = fc.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String selectedFileName = fc.getSelectedFile().getPath();
			// Appends the extension when the user typed a name without it. For example, "orari" is
			// saved as "orari.tmpl", while "orari.tmpl" is left unchanged.
			if (!selectedFileName.endsWith(".tmpl"))
				selectedFileName += ".tmpl";
			// Stores the parent directory of the chosen file, so the next save dialog opens there.
			trenoBase.getScenarioData(nomeModulo).put("templateDir", fc.getSelectedFile().getParentFile().toString());
			this.salvaTemplate(selectedFileName);
		}
	}

	/**
	 * Opens a .tmpl file and loads its settings. If no template directory is stored, the dialog
	 * starts in ".".
	 */
	final void jButtonCaricaTemplateActionPerformed(ActionEvent evt) {
		JFileChooser fc = new JFileChooser();
		String pathTemplate = trenoBase.getScenarioData(nomeModulo).getOrDefault("templateDir", ".").toString();
		fc.setCurrentDirectory(new java.io.File(pathTemplate));
		fc.setDialogTitle(testi.getString("ImportaPianificatoCSV2.caricaTemplate"));
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileFilter(new SimpleFileFilter("tmpl"));

		int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File f = fc.getSelectedFile();
			// This stores the chosen file's full path under the directory key, not its parent.
			trenoBase.getScenarioData(nomeModulo).put("templateDir", f.toString());
			this.caricaTemplate(f);
		}
	}

	/**
	 * Every column combo change refreshes the preview headers, so the preview always shows the
	 * current column mapping.
	 */
	final void jComboBoxColonnaArrivoActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaPartenzaActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaTransitoActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaSostaActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaCategoriaActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaPeriodicitaActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaPiazzamentoActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaLineaActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaArcoActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaCommentoActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	final void jComboBoxColonnaComposizioneActionPerformed(ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	/**
	 * Lets the user pick the log destination. The chosen path goes into the text field and is also
	 * kept as the start location for the next dialog.
	 */
	final void jButtonLogFileActionPerformed(ActionEvent evt) {
		JFileChooser fc = new JFileChooser();
		String pathLOG = trenoBase.getScenarioData(nomeModulo).getOrDefault("logDir", ".").toString();
		fc.setCurrentDirectory(new java.io.File(pathLOG));
		fc.setDialogTitle(testi.getString("ImportaPianificatoCSV2.logFile"));
		// All-files filtering is disabled and no filter is added, so the chooser shows no
		// selectable file type.
		fc.setAcceptAllFileFilterUsed(false);

		int returnVal = fc.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			placeHolderLogFile.setText(fc.getSelectedFile().toString());
			trenoBase.getScenarioData(nomeModulo).put("logDir", fc.getSelectedFile().toString());
		}
	}

	/**
	 * Closing the window goes through close() so it is handled like any other close.
	 */
	final void formWindowClosing(WindowEvent evt) {
		close();
	}

	/**
	 * The log path field and its browse button are usable only when logging to file is on.
	 */
	final void jCheckBoxLogSuFileItemStateChanged(ItemEvent evt) {
		placeHolderLogFile.setEnabled(jCheckBoxLogSuFile.isSelected());
		jButtonLogFile.setEnabled(jCheckBoxLogSuFile.isSelected());
	}

    final void jCheckBoxImportaCollezioneItemStateChanged(ItemEvent evt) {
        jRadioButtonCollezioneFissa.setEnabled(jCheckBoxImportaCollezione.isSelected());
        jComboBoxCollezioneFissa.setEnabled(jCheckBoxImportaCollezione.isSelected() && jRadioButtonCollezioneFissa.isSelected());
        jRadioButtonCollezioneDaColonna.setEnabled(jCheckBoxImportaCollezione.isSelected());
        jComboBoxColonnaCollezione.setEnabled(jCheckBoxImportaCollezione.isSelected() && jRadioButtonCollezioneDaColonna.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jRadioButtonCollezioneFissaItemStateChanged(ItemEvent evt) {
        jComboBoxCollezioneFissa.setEnabled(jCheckBoxImportaCollezione.isSelected() && jRadioButtonCollezioneFissa.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jRadioButtonCollezioneDaColonnaItemStateChanged(ItemEvent evt) {
        jComboBoxColonnaCollezione.setEnabled(jCheckBoxImportaCollezione.isSelected() && jRadioButtonCollezioneDaColonna.isSelected());
        aggiornaTitoliColonneAnteprima();
    }

    final void jComboBoxColonnaCollezioneActionPerformed(ActionEvent evt) {
        aggiornaTitoliColonneAnteprima();
    }

	final void jCheckBoxImportaCambioNumeroTrenoItemStateChanged(ItemEvent evt) {
		jComboBoxColonnaCambioNumeroTreno.setEnabled(jCheckBoxImportaCambioNumeroTreno.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

    final void jComboBoxColonnaCambioNumeroTrenoActionPerformed(java.awt.event.ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

    final void jComboBoxColonnaNumeroTrenoActionPerformed(java.awt.event.ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

    /**
     * The train number column combo follows its radio alone, with no enclosing checkbox.
     */
    final void jRadioButtonNumeroTrenoDaColonnaItemStateChanged(ItemEvent evt) {
		jComboBoxColonnaNumeroTreno.setEnabled(jRadioButtonNumeroTrenoDaColonna.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

    /**
     * The fixed train number field is editable only when the fixed option is chosen.
     */
    final void jRadioButtonNumeroTrenoFissoItemStateChanged(ItemEvent evt) {
		placeHolderNumeroTrenoFisso.setEnabled(jRadioButtonNumeroTrenoFisso.isSelected());
		aggiornaTitoliColonneAnteprima();
	}

    final void jComboBoxColonnaLocalitaActionPerformed(java.awt.event.ActionEvent evt) {
		aggiornaTitoliColonneAnteprima();
	}

	private MainWindowController trenoBase;
	private TimetableInterface interfacciaOrario;
	/**
	 * This key is static and shared by all instances. Every window of this kind therefore reads
	 * and writes the same scenario entries for template and log directories.
	 */
	private static String nomeModulo = "ImportaPianificatoCSV2";

	/**
	 * Set when an import starts. Non-null means a click on the load button is ignored.
	 */
	private ImportaPianificatoCSV.ThreadImportazionePianificato threadImportazionePianificato = null;

	/**
	 * Planner built from the timetable interface and the parsed pass limit, rebuilt on each
	 * accepted click.
	 */
	private RoutePlanner umpt;
	private ResourceBundle testi;

    // Variables declaration
    private javax.swing.JButton jButtonLogFile;
    private javax.swing.JCheckBox jCheckBoxCategoriaDaColonna;
    private javax.swing.JCheckBox jCheckBoxImportaArcoDaNome;
    private javax.swing.JCheckBox jCheckBoxImportaCambioNumeroTreno;
    private javax.swing.JCheckBox jCheckBoxImportaCollezione;
    private javax.swing.JCheckBox jCheckBoxImportaCommento;
    private javax.swing.JCheckBox jCheckBoxImportaComposizione;
    private javax.swing.JCheckBox jCheckBoxImportaLinea;
    private javax.swing.JCheckBox jCheckBoxImportaPeriodicita;
    private javax.swing.JCheckBox jCheckBoxImportaPiazzamento;
    private javax.swing.JCheckBox jCheckBoxLogSuFile;
    private javax.swing.JCheckBox jCheckBoxMatchLineaParziale;
    private javax.swing.JCheckBox jCheckBoxModoRigoroso;
    private javax.swing.JCheckBox jCheckBoxTransitoSuColonna;
    private javax.swing.JComboBox<String> jComboBoxCollezioneFissa;
    private javax.swing.JComboBox<String> jComboBoxColonnaArco;
    private javax.swing.JComboBox<String> jComboBoxColonnaCambioNumeroTreno;
    private javax.swing.JComboBox<String> jComboBoxColonnaCategoria;
    private javax.swing.JComboBox<String> jComboBoxColonnaCollezione;
    private javax.swing.JComboBox<String> jComboBoxColonnaCommento;
    private javax.swing.JComboBox<String> jComboBoxColonnaComposizione;
    private javax.swing.JComboBox<String> jComboBoxColonnaLinea;
    private javax.swing.JComboBox<String> jComboBoxColonnaNumeroTreno;
    private javax.swing.JComboBox<String> jComboBoxColonnaPartenza;
    private javax.swing.JComboBox<String> jComboBoxColonnaPeriodicita;
    private javax.swing.JComboBox<String> jComboBoxColonnaPiazzamento;
    private javax.swing.JComboBox<String> jComboBoxColonnaSosta;
    private javax.swing.JComboBox<String> jComboBoxColonnaTransito;
    private javax.swing.JComboBox<String> jComboBoxComposizioneFissa;
    private javax.swing.JComboBox<String> jComboBoxLineaFissa;
    private javax.swing.JComboBox<String> jComboBoxPeriodicitaFissa;
    private javax.swing.JLabel jLabelPartenza;
    private javax.swing.JLabel jLabelSosta;
    private javax.swing.JLabel jLabelTransito;
    private javax.swing.JRadioButton jRadioButtonArrivoPartenza;
    private javax.swing.JRadioButton jRadioButtonArrivoSosta;
    private javax.swing.JRadioButton jRadioButtonCollezioneDaColonna;
    private javax.swing.JRadioButton jRadioButtonCollezioneFissa;
    private javax.swing.JRadioButton jRadioButtonComposizioneDaColonna;
    private javax.swing.JRadioButton jRadioButtonComposizioneFissa;
    private javax.swing.JRadioButton jRadioButtonLineaDaColonna;
    private javax.swing.JRadioButton jRadioButtonLineaFissa;
    private javax.swing.JRadioButton jRadioButtonNumeroTrenoDaColonna;
    private javax.swing.JRadioButton jRadioButtonNumeroTrenoFisso;
    private javax.swing.JRadioButton jRadioButtonPeriodicitaDaColonna;
    private javax.swing.JRadioButton jRadioButtonPeriodicitaFissa;
    private javax.swing.JRadioButton jRadioButtonSostaFormattata;
    private javax.swing.JRadioButton jRadioButtonSostaInSecondi;
    private javax.swing.JTextField jTextFieldMaxAutoPasses;
    private PlaceholderTextField placeHolderLogFile;
    private PlaceholderTextField placeHolderNumeroTrenoFisso;
}
