/*
 * Enables a submit button only while an extra condition holds and every attached text component
 * passes its validator. Each component's document listener reruns validate on every edit. A
 * component may carry its own Validator under the client property "validator"; otherwise its text
 * must be non-empty. The button is only updated on an edit or an explicit validate call, not when
 * attaching.
 */
package com.cymelia.circolato.qualita;

import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class JTextComponentValidator {

    private final JButton submitButton;
    private final JTextComponent[] components;
    private final Supplier<Boolean> otherCondition;

    static JTextComponentValidator attach(JButton button, JTextComponent... components) {
      // Without an extra condition, only the text checks decide the button state.
      return new JTextComponentValidator(button, () -> true, components);
    }

    static JTextComponentValidator attach(JButton button, Supplier<Boolean> cond, JTextComponent... components) {
      return new JTextComponentValidator(button, cond, components);
    }

    private JTextComponentValidator(JButton submitButton, Supplier<Boolean> otherCondition, JTextComponent... components){
        this.submitButton = submitButton;
        this.components = components;
        this.otherCondition = otherCondition;
        for (JTextComponent component : components){
            component.getDocument().addDocumentListener(new DocumentListener() {
              @Override
              public void insertUpdate(DocumentEvent e) {
                validate();
              }
              @Override
              public void removeUpdate(DocumentEvent e) {
                validate();
              }
              @Override
              public void changedUpdate(DocumentEvent e) {
                validate();
              }
            });
        }
    }

    void validate(){
      // A false extra condition disables the button before any text is checked.
      if (!this.otherCondition.get()){
        this.submitButton.setEnabled(false);
        return;
      }
      for (JTextComponent component : this.components){
        Validator validator = DEFAULT_VALIDATOR;
        Object aux = component.getClientProperty("validator");
        // A client property holding any other type is ignored and the default check applies.
        if (aux != null && aux instanceof Validator){
          validator = ((Validator)aux);
        }
        // The first failing component disables the button and stops the loop.
        if (!validator.isValid(component.getText())){
          this.submitButton.setEnabled(false);
          return;
        }
      }
      this.submitButton.setEnabled(true);
    }

    private static Validator DEFAULT_VALIDATOR = (st) -> st != null && !st.isEmpty();

    public interface Validator {
      boolean isValid(String text);
    }

}
