/*
 * Shows message boxes, confirmations and text prompts, sending each call either to ConfirmDialog
 * or to JOptionPane depending on what TrenoMain.useCustomDialogs() returns at that moment. Every
 * prompting method except askPanelChoice checks that flag, either directly or by delegating.
 * Callers pass this class's own message-type, option-type and result constants. toSwingCode
 * translates those constants for the Swing branch, and toResultCode maps Swing's returned integers
 * back, so both branches report the same result codes. Message text goes through wrapText before
 * display, and in the custom branch the dialog's value is read only after setVisible(true)
 * returns.
 */
package com.cymelia.fondamentali.dialogs;

import com.cymelia.main.TrenoMain;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.text.WordUtils;

/**
 * Centralized dialog helper methods that provide a consistent look and-feel
 * for common prompts, confirmations, and message boxes.
 */
public class Dialogs {

    /**
     * Maximum line length, in characters, handed to WordUtils.wrap; an unbroken 600-character
     * paragraph comes out as lines of 250, 250 and 100 characters.
     */
    private static final int WRAP_WIDTH = 250;

    /**
     * Message-type constants passed as the type argument. Their values 1 to 5 are kept distinct
     * from the option-type and result constants so that toSwingCode can translate all of them in
     * one switch, which would not compile with duplicate case labels.
     */
    public static final int PLAIN_MESSAGE_TYPE = 1;
    public static final int ERROR_MESSAGE_TYPE = 2;
    public static final int INFORMATION_MESSAGE_TYPE = 3;
    public static final int WARNING_MESSAGE_TYPE = 4;
    public static final int QUESTION_MESSAGE_TYPE = 5;

    /**
     * Option-type constants choosing the button set; INPUT_TYPE is used by the text prompts and
     * translates to Swing's OK/Cancel option.
     */
    public static final int YES_NO_OPTION_TYPE = 7;
    public static final int YES_NO_CANCEL_OPTION_TYPE = 8;
    public static final int OK_CANCEL_OPTION_TYPE = 9;
    public static final int INPUT_TYPE = 10;

    /**
     * Result codes returned by the int-returning prompts in both branches. OK_RESULT shares
     * YES_RESULT's value because Swing reports both OK and Yes as 0, so callers can compare
     * against either name.
     */
    public static final int YES_RESULT = 11;
    public static final int OK_RESULT = YES_RESULT;
    public static final int NO_RESULT = 12;
    public static final int CANCEL_RESULT = 13;
    public static final int CLOSED_RESULT = 15;

    /**
     * Maps a JOptionPane return value to this class's result codes: 0 (Yes or OK) becomes
     * YES_RESULT, 1 becomes NO_RESULT, 2 becomes CANCEL_RESULT and -1 (window closed) becomes
     * CLOSED_RESULT. Any other value, such as index 3 from showOptionDialog with four or more
     * options, falls to CANCEL_RESULT.
     */
    static int toResultCode(int value){
        switch (value) {
            case(0):
                return(YES_RESULT);
            case(1):
                return(NO_RESULT);
            case(2):
                return(CANCEL_RESULT);
            case(-1):
                return(CLOSED_RESULT);
            default:
                return(CANCEL_RESULT);
        }
    }

    /**
     * Translates this class's option, message or result constants into the matching JOptionPane
     * constant. Unrecognized values return CLOSED_OPTION, which is -1; Swing reads -1 as
     * DEFAULT_OPTION when it is an option type and as PLAIN_MESSAGE when it is a message type.
     */
    static int toSwingCode(int value){
        switch (value) {
            case(YES_NO_OPTION_TYPE):
                return(JOptionPane.YES_NO_OPTION);
            case(YES_NO_CANCEL_OPTION_TYPE):
                return(JOptionPane.YES_NO_CANCEL_OPTION);
            case(OK_CANCEL_OPTION_TYPE):
                return(JOptionPane.OK_CANCEL_OPTION);
            case(PLAIN_MESSAGE_TYPE):
                return(JOptionPane.PLAIN_MESSAGE);
            case(ERROR_MESSAGE_TYPE):
                return(JOptionPane.ERROR_MESSAGE);
            case(INFORMATION_MESSAGE_TYPE):
                return(JOptionPane.INFORMATION_MESSAGE);
            case(WARNING_MESSAGE_TYPE):
                return(JOptionPane.WARNING_MESSAGE);
            case(QUESTION_MESSAGE_TYPE):
                return(JOptionPane.QUESTION_MESSAGE);
            case(INPUT_TYPE):
                return(JOptionPane.OK_CANCEL_OPTION);
            case(YES_RESULT):
                return(JOptionPane.YES_OPTION);
            case(NO_RESULT):
                return(JOptionPane.NO_OPTION);
            case(CANCEL_RESULT):
                return(JOptionPane.CANCEL_OPTION);
            case(CLOSED_RESULT):
                return(JOptionPane.CLOSED_OPTION);
            default:
                return(JOptionPane.CLOSED_OPTION);
        }
    }

    /**
     * Asks a question with the given buttons and style and returns one of the result codes. The
     * copy text is handed to setClipboardMessage separately from the displayed message, and only
     * the custom branch uses it.
     */
    public static int askChoice(Component parent, String message, String copy, String title, int option, int type) {
        if (TrenoMain.useCustomDialogs()) {
            ConfirmDialog dialog;

            // The cast on the owner picks the Frame or Dialog constructor overload, and the
            // (Frame) cast on null is needed because a bare null would match both. Any parent that
            // is neither, such as a panel or null, produces a dialog whose Frame owner is null.
            if (parent instanceof Frame){
                dialog=new ConfirmDialog((Frame) parent, true, wrapText(message), title, false, null);
            } else if (parent instanceof Dialog){
                dialog=new ConfirmDialog((Dialog) parent, true, wrapText(message), title, false, null);
            } else {
                dialog=new ConfirmDialog((Frame) null, true, wrapText(message), title, false, null);
            }

            dialog.applyMessageStyle(type);
            dialog.configureButtons(option);
            dialog.setAlwaysOnTop(true);

            dialog.setClipboardMessage(copy);

            // getIntValue is called as soon as setVisible returns, so the answer is only available
            // if that call blocks until the dialog closes.
            dialog.setVisible(true);

            return(dialog.getIntValue());
        }

        // In the Swing fallback, constants are translated on the way in and the returned 0/1/2/-1
        // is translated on the way out; for example, clicking No returns 1, which becomes
        // NO_RESULT (12).
        return(toResultCode(JOptionPane.showConfirmDialog(parent, wrapText(message), title, toSwingCode(option), toSwingCode(type))));
    }

    /**
     * Works the same way as askChoice, but without the separate clipboard text.
     */
    public static int askChoiceWithOptions(Component parent, String message, String title, int option, int type){
        if (TrenoMain.useCustomDialogs()) {
            ConfirmDialog dialog;

            if (parent instanceof Frame){
                dialog=new ConfirmDialog((Frame) parent, true, wrapText(message), title, false, null);
            } else if (parent instanceof Dialog){
                dialog=new ConfirmDialog((Dialog) parent, true, wrapText(message), title, false, null);
            } else {
                dialog=new ConfirmDialog((Frame) null, true, wrapText(message), title, false, null);
            }

            dialog.applyMessageStyle(type);
            dialog.configureButtons(option);
            dialog.setAlwaysOnTop(true);

            dialog.setVisible(true);

            return(dialog.getIntValue());
        }

        return(toResultCode(JOptionPane.showConfirmDialog(parent, wrapText(message), title, toSwingCode(option), toSwingCode(type))));
    }

    /**
     * Asks a question whose custom branch is fixed to QUESTION_MESSAGE_TYPE. The Swing overload
     * without a message type also uses Swing's question style, so both branches show the same kind
     * of icon.
     */
    public static int askYesNo(Component parent, String message, String title, int option){
        if (TrenoMain.useCustomDialogs()) {
            ConfirmDialog dialog;

            if (parent instanceof Frame){
                dialog=new ConfirmDialog((Frame) parent, true, wrapText(message), title, false, null);
            } else if (parent instanceof Dialog){
                dialog=new ConfirmDialog((Dialog) parent, true, wrapText(message), title, false, null);
            } else {
                dialog=new ConfirmDialog((Frame) null, true, wrapText(message), title, false, null);
            }

            dialog.configureButtons(option);
            dialog.setAlwaysOnTop(true);
            dialog.applyMessageStyle(QUESTION_MESSAGE_TYPE);
            dialog.setVisible(true);

            return(dialog.getIntValue());
        }
        return(toResultCode(JOptionPane.showConfirmDialog(parent, wrapText(message), title, toSwingCode(option))));
    }

    /**
     * Shows a message box and passes copy to the custom dialog's clipboard text. Nothing is
     * returned, so the caller never learns which button closed the box.
     */
    public static void showMessageWithTitleAndText(Component parent, String message, String copy, String title, int option){
        if (TrenoMain.useCustomDialogs()) {
            ConfirmDialog dialog;

            if (parent instanceof Frame){
                dialog=new ConfirmDialog((Frame) parent, true, wrapText(message), title, false, null);
            } else if (parent instanceof Dialog){
                dialog=new ConfirmDialog((Dialog) parent, true, wrapText(message), title, false, null);
            } else {
                dialog=new ConfirmDialog((Frame) null, true, wrapText(message), title, false, null);
            }

            dialog.applyMessageStyle(option);
            dialog.setClipboardMessage(copy);

            dialog.configureButtons(YES_RESULT);
            dialog.setAlwaysOnTop(true);

            dialog.setVisible(true);
            return;
        }

        JOptionPane.showMessageDialog(parent, wrapText(message), title, toSwingCode(option));
    }


    /**
     * Shows a message box without clipboard text; both showMessage(parent, message, title, option)
     * and mostraMessaggio delegate here.
     */
    public static void showMessageWithType(Component parent, String message, String title, int option){
        if (TrenoMain.useCustomDialogs()) {
            ConfirmDialog dialog;

            if (parent instanceof Frame){
                dialog=new ConfirmDialog((Frame) parent, true, wrapText(message), title, false, null);
            } else if (parent instanceof Dialog){
                dialog=new ConfirmDialog((Dialog) parent, true, wrapText(message), title, false, null);
            } else {
                dialog=new ConfirmDialog((Frame) null, true, wrapText(message), title, false, null);
            }

            dialog.applyMessageStyle(option);
            dialog.configureButtons(YES_RESULT);
            dialog.setAlwaysOnTop(true);

            dialog.setVisible(true);
            return;
        }

        JOptionPane.showMessageDialog(parent, wrapText(message), title, toSwingCode(option));
    }

    public static void showMessage(Component parent, String message, String title, int option){
        showMessageWithType(parent, message, title, option);
    }

    public static void mostraMessaggio(Component parent, String message, String title, int option){
        showMessageWithType(parent, message, title, option);
    }

   /**
    * Shows a message box without a title. The custom branch passes null as the title. The Swing
    * branch uses the two-argument showMessageDialog, which supplies Swing's default title and
    * information icon and shows the message without going through wrapText.
    */
   public static void showMessage(Component parent, String message, int option){
       if (TrenoMain.useCustomDialogs()) {
           ConfirmDialog dialog;

           if (parent instanceof Frame){
               dialog=new ConfirmDialog((Frame) parent, true, wrapText(message), null, false, null);
           } else if (parent instanceof Dialog){
               dialog=new ConfirmDialog((Dialog) parent, true, wrapText(message), null, false, null);
           } else {
               dialog=new ConfirmDialog((Frame) null, true, wrapText(message), null, false, null);
           }

           dialog.applyMessageStyle(option);
           dialog.configureButtons(YES_RESULT);
           dialog.setAlwaysOnTop(true);

           dialog.setVisible(true);
           return;
       }

       JOptionPane.showMessageDialog(parent, message);
    }

    /**
     * Asks for a value, with initialSelection preselected. The branches return different kinds of
     * object: the custom branch returns getStringValue, while Swing returns the chosen Object
     * itself, or null if the user cancels.
     */
    public static Object askOption(Component parent, String message, String title, int option, Icon icon, Object[] options, Object initialSelection) {
        if (TrenoMain.useCustomDialogs()) {
            ConfirmDialog dialog;

            if (parent instanceof Frame){
                dialog = new ConfirmDialog((Frame) parent, true, wrapText(message), title, true, initialSelection);
            } else if (parent instanceof Dialog){
                dialog = new ConfirmDialog((Dialog) parent, true, wrapText(message), title, true, initialSelection);
            } else {
                dialog = new ConfirmDialog((Frame) null, true, wrapText(message), title, true, initialSelection);
            }

            dialog.applyMessageStyle(option);
            dialog.configureButtons(INPUT_TYPE);

            dialog.setAlwaysOnTop(true);

            dialog.setVisible(true);

            return (dialog.getStringValue());
        }

        return (JOptionPane.showInputDialog(parent, wrapText(message), title, toSwingCode(option), icon, options, initialSelection));
    }

    /**
     * Free-text prompt that returns the typed text; the Swing branch returns null when the user
     * cancels.
     */
    public static String askText(Component parent, String message, String title, int option) {
        if (TrenoMain.useCustomDialogs()) {
            ConfirmDialog dialog;

            if (parent instanceof Frame){
                dialog=new ConfirmDialog((Frame) parent, true, wrapText(message), title, true, null);
            } else if (parent instanceof Dialog){
                dialog=new ConfirmDialog((Dialog) parent, true, wrapText(message), title, true, null);
            } else {
                dialog=new ConfirmDialog((Frame) null, true, wrapText(message), title, true, null);
            }

            dialog.applyMessageStyle(option);
            dialog.configureButtons(INPUT_TYPE);
            dialog.setAlwaysOnTop(true);

            dialog.setVisible(true);

            return dialog.getStringValue();
        }

        return(JOptionPane.showInputDialog(parent, wrapText(message), title, JOptionPane.QUESTION_MESSAGE));
    }

    /**
     * Prompts with no owner and no title; the Swing call likewise has no parent component.
     */
    public static String promptText(String message){
        if (TrenoMain.useCustomDialogs()) {
            ConfirmDialog dialog = new ConfirmDialog((Frame) null, true, wrapText(message), null, true, null);

            dialog.applyMessageStyle(QUESTION_MESSAGE_TYPE);
            dialog.configureButtons(INPUT_TYPE);
            dialog.setAlwaysOnTop(true);

            dialog.setVisible(true);

            return dialog.getStringValue();
        }

        return(JOptionPane.showInputDialog(message));
    }

    /**
     * Works like promptText, except that the input field starts with defaultValue.
     */
    public static String promptTextWithValue(String message, Object defaultValue){
        if (TrenoMain.useCustomDialogs()) {
            ConfirmDialog dialog = new ConfirmDialog((Frame) null, true, wrapText(message), null, true, defaultValue);
            dialog.applyMessageStyle(QUESTION_MESSAGE_TYPE);
            dialog.configureButtons(INPUT_TYPE);
            dialog.setAlwaysOnTop(true);

            dialog.setVisible(true);

            return dialog.getStringValue();
        }
        return(JOptionPane.showInputDialog(message, defaultValue));
    }

    /**
     * Prompt with no message at all. The null message is passed directly rather than through
     * wrapText, whose split call would throw a NullPointerException on null.
     */
    public static String promptTextFor(Component parent, Object defaultValue){
        if (TrenoMain.useCustomDialogs()) {
            ConfirmDialog dialog;

            if (parent instanceof Frame){
                dialog=new ConfirmDialog((Frame) parent, true, null, null, true, defaultValue);
            } else if (parent instanceof Dialog){
                dialog=new ConfirmDialog((Dialog) parent, true, null, null, true, defaultValue);
            } else {
                dialog=new ConfirmDialog((Frame) null, true, null, null, true, defaultValue);
            }

            dialog.applyMessageStyle(QUESTION_MESSAGE_TYPE);
            dialog.configureButtons(INPUT_TYPE);
            dialog.setAlwaysOnTop(true);

            dialog.setVisible(true);

            return dialog.getStringValue();
        }
        return JOptionPane.showInputDialog(parent, null, defaultValue);
    }

    /**
     * Prompt with a message and a starting value under the given parent; neither branch shows a
     * title.
     */
    public static String promptTextWithInitial(Component parent, String message, Object initialValue){
        if (TrenoMain.useCustomDialogs()) {
            ConfirmDialog dialog;

            if (parent instanceof Frame){
                dialog=new ConfirmDialog((Frame) parent, true, wrapText(message), null, true, initialValue);
            } else if (parent instanceof Dialog){
                dialog=new ConfirmDialog((Dialog) parent, true, wrapText(message), null, true, initialValue);
            } else {
                dialog=new ConfirmDialog((Frame) null, true, wrapText(message), null, true, initialValue);
            }

            dialog.applyMessageStyle(QUESTION_MESSAGE_TYPE);
            dialog.configureButtons(INPUT_TYPE);
            dialog.setAlwaysOnTop(true);

            dialog.setVisible(true);

            return dialog.getStringValue();
        }
        return(JOptionPane.showInputDialog(parent, wrapText(message), initialValue));
    }

    /**
     * Lets the user choose among custom options, using a different ConfirmDialog constructor that
     * also receives option, type and options. In the Swing branch, showOptionDialog returns the
     * index of the clicked option, which toResultCode maps: index 0 gives YES_RESULT, 1 gives
     * NO_RESULT, 2 gives CANCEL_RESULT, and closing the window gives CLOSED_RESULT.
     */
    public static int askOptionChoice(Component parent, String message, String title, int option, int type, Icon icon, Object[] options, Object initialValue){
        if (TrenoMain.useCustomDialogs()) {
            ConfirmDialog dialog;

            if (parent instanceof Frame){
                dialog=new ConfirmDialog((Frame) parent, true, wrapText(message), title, option, type, options);
            } else if (parent instanceof Dialog){
                dialog=new ConfirmDialog((Dialog) parent, true, wrapText(message), title, option, type, options);
            } else {
                dialog=new ConfirmDialog((Frame) null, true, wrapText(message), title, option, type, options);
            }

            dialog.applyMessageStyle(type);
            dialog.configureButtons(option);
            dialog.setAlwaysOnTop(true);

            dialog.setVisible(true);

            return dialog.getIntValue();
        }
        return toResultCode(JOptionPane.showOptionDialog(parent, wrapText(message), title, toSwingCode(option), toSwingCode(type), icon, options, initialValue));
    }

    /**
     * Shows a caller-built panel in a Swing confirm dialog. Unlike the other prompts, it never
     * checks useCustomDialogs, and the panel is not passed through wrapText.
     */
    public static int askPanelChoice(Component parent, JPanel panel, String title, int option, int type){
        return toResultCode(JOptionPane.showConfirmDialog(parent, panel, title, toSwingCode(option), toSwingCode(type)));
    }

    /**
     * Splits the message on newlines, word-wraps each paragraph at WRAP_WIDTH with over-long words
     * broken, and rejoins with newlines, so the caller's own line breaks survive. A null message
     * throws at split. Because split drops trailing empty segments, "a\n\n" comes back as "a".
     */
    public static String wrapText(String message){
        List<String> paragraphs=new ArrayList<>();
        String[] segments = message.split("\n");

        for (String paragraph : segments){
            String wrappedParagraph = WordUtils.wrap(paragraph, WRAP_WIDTH, "\n", true);
            paragraphs.add(wrappedParagraph);
        }

        return(String.join("\n", paragraphs));
    }
}
