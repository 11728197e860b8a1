/*
 * Collects the fields of one simulation summary item, from Groovy or Java, and turns them into the
 * matching SimulationSummaryItemDTO subtype. Setters reject null or empty text, and build picks
 * the item type from the runtime type of value, using displayValue and formatString only where
 * that type needs them.
 */
package com.cyrilia.trilogy.ant.groovy;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.simulation.state.SimulationSummaryItemDTO;

import groovy.lang.GroovyObjectSupport;

import java.time.Duration;

@SuppressWarnings("unused")
public class SimulationSummaryItemBuilder extends GroovyObjectSupport {

  /**
   * Text fields start empty, not null, so build fails until name or displayName has been set;
   * description may stay empty.
   */
  protected String name = "";
  protected String displayName = "";
  protected String description = "";
  protected String  displayValue;
  protected String formatString;
  protected Object value;

  public SimulationSummaryItemBuilder withName(String value) {
    this.setName(value);
    return this;
  }

  public void setName(String value) {
    Preconditions.checkArgument(value != null && !value.isEmpty(), "Name not set");
    name = value;
    // Copies the name into displayName only while displayName is empty, so setName("a") followed
    // by setName("b") leaves displayName as "a".
    if (Strings.isNullOrEmpty(displayName)) {
      displayName = value;
    }
  }

  public SimulationSummaryItemBuilder withDisplayName(String value) {
    this.setDisplayName(value);
    return this;
  }

  public void setDisplayName(String value) {
    Preconditions.checkArgument(value != null && !value.isEmpty(), "Display Name not set");
    displayName = value;
    // Mirror of setName: whichever of name and displayName is set first fills the other.
    if (Strings.isNullOrEmpty(name)) {
      name = value;
    }
  }

  public SimulationSummaryItemBuilder withDescription(String value) {
    this.setDescription(value);
    return this;
  }

  public void setDescription(String value) {
    Preconditions.checkArgument(value != null && !value.isEmpty(), "Description not set");
    description = value;
  }

  public SimulationSummaryItemBuilder withDisplayValue(String value) {
    this.setDisplayValue(value);
    return this;
  }

  public void setDisplayValue(String value) {
    Preconditions.checkArgument(value != null && !value.isEmpty(), "Display value not set");
    this.displayValue = value;
  }

  public SimulationSummaryItemBuilder withValue(Object value) {
    this.setValue(value);
    return this;
  }

  /**
   * The only setter without a check: null is allowed and makes build produce a MissingItem.
   */
  public void setValue(Object value) {
    this.value = value;
  }

  public SimulationSummaryItemBuilder withFormatString(String value) {
    this.setFormatString(value);
    return this;
  }

  public void setFormatString(String value) {
    Preconditions.checkArgument(value != null && !value.isEmpty(), "Format string not set");
    this.formatString = value;
  }

  public SimulationSummaryItemDTO build() {
    Preconditions.checkState(name != null && !name.isEmpty(), "Name not set");
    Preconditions.checkState(displayName != null && !displayName.isEmpty(), "Display Name not set");

    // Type tests run in order: Integer comes before Number, so an Integer becomes an IntegerItem
    // while a Long or Double falls into the Number branch.
    if (value == null) {
      if (Strings.isNullOrEmpty(displayValue)) {
        return new SimulationSummaryItemDTO.MissingItem(name, displayName, description);
      } else {
        return new SimulationSummaryItemDTO.MissingItem(name, displayName, displayValue, description);
      }
    } else if (value instanceof String) {
      // String items ignore displayValue and formatString.
      return new SimulationSummaryItemDTO.StringItem(name, displayName, description, (String) value);
    } else if (value instanceof Integer) {
      if (Strings.isNullOrEmpty(formatString)) {
        return new SimulationSummaryItemDTO.IntegerItem(name, displayName, description, (Integer) value);
      } else {
        return new SimulationSummaryItemDTO.IntegerItem(name, displayName, description, (Integer) value, formatString);
      }
    } else if (value instanceof Number) {
      if (Strings.isNullOrEmpty(formatString)) {
        // The default is written into the field, so a later build on this builder sees "%2.1f" as
        // if it had been set.
        formatString = "%2.1f";
      }
      // A format ending in "%%" or equal to "%" selects a PercentageItem and is not passed on;
      // e.g. "%.1f%%" with value 0.25 gives a PercentageItem holding 0.25.
      if (formatString.endsWith("%%") || formatString.equals("%")) {
        return new SimulationSummaryItemDTO.PercentageItem(name, displayName, description, ((Number) value).doubleValue());
      } else {
        return new SimulationSummaryItemDTO.DoubleItem(name, displayName, description, ((Number) value).doubleValue(), formatString);
      }
    } else if (value instanceof Duration) {
      return new SimulationSummaryItemDTO.DurationItem(name, displayName, description, (Duration) value);
    } else if (value instanceof Boolean) {
      if( Strings.isNullOrEmpty(displayValue)) {
        return new SimulationSummaryItemDTO.BooleanItem(name, displayName, description, (Boolean) value);
      } else {
        return new SimulationSummaryItemDTO.BooleanItem(name, displayName, displayValue, description, (Boolean) value);
      }
    } else {
      // Any other type, such as a java.util.Date, is rejected with its class named in the message.
      throw new IllegalStateException("Unsupported value: " + value + " (" + (value.getClass()) + ")");
    }
  }

}
