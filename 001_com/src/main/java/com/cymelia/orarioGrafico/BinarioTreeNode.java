package com.cymelia.orarioGrafico;

import com.cymelia.strutture.DatiBinario;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A DefaultMutableTreeNode which manages a DatiBinario
 *
 */
public class BinarioTreeNode extends DefaultMutableTreeNode {
   /**
    * the DatiBinario managed by this object
    */
   private final DatiBinario binario;

   /**
    * Constructor
    *
    * @param binario the DatiBinario managed by this object
    * @throws IllegalArgumentException if binario is null
    */
   public BinarioTreeNode(final DatiBinario binario) {
      // The check runs after the implicit super() call, so a failed check only discards a node
      // that was never attached to a tree.
      if (binario == null) {
         throw new IllegalArgumentException("Binario cannot be null");
      }
      this.binario = binario;
   }

   /**
    * Constructor
    *
    * @param binario    the DatiBinario managed by this object
    * @param userObject an Object provided by the user that constitutes the node's data
    * @throws IllegalArgumentException if binario is null
    */
   public BinarioTreeNode(final DatiBinario binario, final Object userObject) {
      super(userObject);
      // Checked after super(userObject) because Java requires the superclass call to come first.
      if (binario == null) {
         throw new IllegalArgumentException("Binario cannot be null");
      }
      this.binario = binario;
   }

   /**
    * Constructor
    *
    * @param binario       the DatiBinario managed by this object
    * @param userObject    an Object provided by the user that constitutes the node's data
    * @param allowsChildren true if the node is allowed to have child nodes -- otherwise, false
    * @throws IllegalArgumentException if binario is null
    */
   public BinarioTreeNode(final DatiBinario binario, final Object userObject, final boolean allowsChildren) {
      // Same rule as the other constructors: the superclass call comes first, then the null check.
      super(userObject, allowsChildren);
      if (binario == null) {
         throw new IllegalArgumentException("Binario cannot be null");
      }
      this.binario = binario;
   }

   /**
    * Returns the DatiBinario managed by this object
    * @return DatiBinario managed by this object
    */
   public DatiBinario getBinario() {
      return binario;
   }
}
