/*
 * List cell renderer with two modes fixed at construction. When TrenoMain.isLightOrDarkTheme() is
 * true, it delegates to a DefaultListCellRenderer and recolours that renderer's component from
 * UIManager keys. Otherwise the label paints the value itself, using the Tree selection background
 * or white, with white or black text. Every element value is cast to String.
 */
package com.cymelia.fondamentali;

import com.cymelia.main.TrenoMain;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class ListRendererLabel extends JLabel implements ListCellRenderer{

  /**
   * Non-null only in theme mode; whether it is set decides which branch configureRenderer takes.
   */
  private DefaultListCellRenderer defaultRenderer;

  public ListRendererLabel(){
    if(TrenoMain.isLightOrDarkTheme()){
      defaultRenderer = new DefaultListCellRenderer();
    }
  }

  public Component configureRenderer(JList list, String value, int index,
      boolean isSelected, boolean cellHasFocus){
    if (defaultRenderer!=null){
      Component cmp = defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (isSelected){
        // Selection Background.
        cmp.setBackground(new Color(UIManager.getColor("List[Selected].textBackground").getRGB()));
        // Selection Text.
        cmp.setForeground(new Color(UIManager.getColor("List[Selected].textForeground").getRGB()));
      } else{
        // List Background.
        cmp.setBackground(new Color(UIManager.getColor("nimbusLightBackground").getRGB()));
        // List Text.
        cmp.setForeground(new Color(UIManager.getColor("List.foreground").getRGB()));
      }
      return cmp;
    } else{
      setText(value);
  
      setFont(list.getFont());
      // A JLabel is not opaque by default, and without this the selection background would not be
      // painted.
      setOpaque(true);
      setBackground(isSelected ? new Color(UIManager.getColor("Tree.selectionBackground").getRGB()) : Color.white);
      setForeground(isSelected ? Color.white : Color.black);
      setBorder(new EmptyBorder(2, 5, 2, 5));
  
      return this;
    }
  }

  @Override
  public Component getListCellRendererComponent(JList list, Object value,
      int index, boolean isSelected, boolean cellHasFocus) {
    // Any non-String element throws ClassCastException here; a null value reaches setText as null.
    return configureRenderer(list, (String) value, index, isSelected, cellHasFocus);
    
  }
}
