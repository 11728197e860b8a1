/*
 * Supplies the km-point value that a label shows for a joint, through the overridable hooks of
 * ItemPropertyLabel.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.micro.model.ItemPropertyLabel;
import com.cyrilia.trilogy.micro.model.MicroModel;

public class JointKMPointPropertyLabel extends ItemPropertyLabel<Joint> {

  public JointKMPointPropertyLabel(MicroModel microModel, Joint owner) {
    super(microModel, owner);
  }

  public JointKMPointPropertyLabel(JointKMPointPropertyLabel copyFrom) {
    super(copyFrom);
  }

  @Override
  protected Object calculatePropertyValue() {
    // A pair is used only when both vertices hold unequal, non-null km points. For example, 12.4
    // and 12.6 yield (12.4, 12.6), while equal values or a null fall back to the first vertex's
    // value, which may be null.
    if(owner.isKmPointChange()){
      return new Pair<>(owner.getFirstVertex().getKmPoint(),owner.getSecondVertex().getKmPoint());
    }
    else {
      return owner.getKmPoint();
    }
  }

  @Override
  public String getPropertyName() {
    return "kmPoint";
  }

  @Override
  public String getPropertyDisplayName() {
    return Bundle.kmPoint_DN();
  }

  @Override
  public String getOwnerTypeDisplayName() {
    return Bundle.joint_DN();
  }

}
