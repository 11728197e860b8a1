/*
 * Sends every action event unchanged to pushPath on the editor passed to the constructor.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PushPathActionListener implements ActionListener{
    
    final EditorOrarioFamiglia owner;
    
    PushPathActionListener(EditorOrarioFamiglia owner){
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ae) 
    {
        owner.pushPath(ae);
    }
}
