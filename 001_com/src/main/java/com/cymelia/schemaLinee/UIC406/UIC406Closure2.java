/*
 * Item listener that passes every item state change, unchanged, to oraNormaleRBItemStateChanged on
 * the stored UIC406 instance.
 */
package com.cymelia.schemaLinee.UIC406;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class UIC406Closure2 implements ItemListener {
    final UIC406 uic406;
    
    UIC406Closure2(UIC406 uic) {
        this.uic406 = uic;
    }
    @Override
    public void itemStateChanged(ItemEvent event) {
        this.uic406.oraNormaleRBItemStateChanged(event);
    }
}
