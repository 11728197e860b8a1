package com.cyrilia.trilogy;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;

import java.beans.FeatureDescriptor;
import java.beans.PropertyDescriptor;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.swing.Icon;

/**
 * Defines constants and methods to configure a property descriptor with
 * convenient names.
 *
 */
public class NodeProperties {

    public static final String ATTR_PROPERTY_SET = "propertySet"; //$NON-NLS-1$
    public static final String ATTR_MEASURE_UNIT = "measureUnit"; //$NON-NLS-1$
    public static final String ATTR_MEASURE_HINT = "measureHint"; //$NON-NLS-1$
    public static final String ATTR_NULL_TEXT = "nullText"; //$NON-NLS-1$
    public static final String ATTR_NULL_TEXT_FROM = "nullTextFrom"; //$NON-NLS-1$
    public static final String ATTR_NULL_TEXT_FROM_FS = "nullTextFromFS"; //$NON-NLS-1$
    public static final String ATTR_NULL_TEXT_FROM_FORMATTER = "nullTextFromFunction"; //$NON-NLS-1$
    public static final String ATTR_ORDER = "order"; //$NON-NLS-1$
    public static final String ATTR_HIDDEN_IF_READ_ONLY = "hiddenIfReadOnly"; //$NON-NLS-1$
    public static final String ATTR_ENABLED_IF = "enabledIf"; //$NON-NLS-1$
    public static final String ATTR_HIDDEN_IF = "hiddenIf"; //$NON-NLS-1$
    public static final String ATTR_HIDDEN_IF_NOT = "hiddenIfNot"; //$NON-NLS-1$
    public static final String ATTR_NULL_IF = "nullIf"; //$NON-NLS-1$
    public static final String ATTR_NULL_IF_NOT = "nullIfNot"; //$NON-NLS-1$
    public static final String ATTR_ENABLED_IF_READ_ONLY = "enabledIfReadOnly"; //$NON-NLS-1$
    public static final String ATTR_SUPPRESS_CUSTOM_EDITOR = "suppressCustomEditor"; //$NON-NLS-1$
    public static final String ATTR_VALUE_ICON = "valueIcon"; //$NON-NLS-1$
    public static final String ATTR_HTML_DISPLAY_VALUE = "htmlDisplayValue"; //$NON-NLS-1$
    public static final String ATTR_NAME_ICON = "nameIcon"; //$NON-NLS-1$
    public static final String ATTR_HELP_ID = "helpID"; //$NON-NLS-1$
    public static final String ATTR_INITIAL_EDIT_VALUE = "initialEditValue"; //$NON-NLS-1$

    /**
     * If true, the property can be showed as and edited in a text field instead
     * of a more complex editor, like a modal collection editor.
     */
    public static final String ATTR_CAN_EDIT_AS_TEXT = "canEditAsText"; //$NON-NLS-1$

    /**
     * If canEditAsText is true, the separator to use to split text entries in
     * array items.
     */
    public static final String ATTR_ITEM_SEPARATOR = "item.separator"; //$NON-NLS-1$

    /**
     * Optional property of tYPE boolean for String properties which
     * defines that it should show its value in "oneline" in the properties
     * table.
     */
    public static final String ATTR_ONELINE = "oneline"; //$NON-NLS-1$

    /**
     * String-of-inputString
     */
    public static final String ATTR_VALIDATOR = "validator"; //$NON-NLS-1$

    /**
     * The value stored under this key is the array of enum constants passed to enumValues.
     */
    public static final String ATTR_ENUM_VALUES = "enumValues";

    /**
     * When the value of a String property is a collection of
     * tags, the propertyVale which "name" property behaves as the source of the
     * tag collection.
     */
    public static final String ATTR_TAGS_FROM = "tagsFrom"; //$NON-NLS-1$

    /**
     * The value stored under this key is always a Function that supplies the default, including
     * when a fixed value is given.
     */
    public static final String ATTR_DEFAULT_VALUE = "defaultValue";

    // The important thing: this class can't be instantiated!
    private NodeProperties() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Mark the given property as belonging to the given property set.
     *
     * @param pd
     * @param propertySet
     */
    public static void propertySet(final FeatureDescriptor pd, final String propertySet) {
        pd.setValue(ATTR_PROPERTY_SET, propertySet);
    }

    /**
     * Mark all given properties as belonging to the given property set
     *
     * @param propertySet
     * @param pds
     */
    public static void propertySet(final String propertySet, final FeatureDescriptor... pds) {
        for (final FeatureDescriptor pd : pds) {
            propertySet(pd, propertySet);
        }
    }

    /**
     * Define the measure unit for a property.
     * @param pd
     * @param measureUnit 
     */
    public static void measureUnit(final FeatureDescriptor pd, final String measureUnit) {
        pd.setValue(ATTR_MEASURE_UNIT, measureUnit);
    }

    /**
     * Define the measure unit for a property.
     *
     * @param pd
     * @param measureUnit
     * @param hint
     */
    public static void measureUnit(final FeatureDescriptor pd, final String measureUnit, final String hint) {
        pd.setValue(ATTR_MEASURE_UNIT, measureUnit);
        pd.setValue(ATTR_MEASURE_HINT, hint);
    }

    /**
     * When no value is assigned to a Property, "null" is shown. Set this
     * attribute to change the value used
     *
     * @param pd
     * @param nullText
     */
    public static void nullText(final FeatureDescriptor pd, final String nullText) {
        pd.setValue(ATTR_NULL_TEXT, nullText);
    }

    /**
     * When no value is assigned to a Property, "null" is shown. Set this
     * attribute to change the value used, by using the value of another
     * property, formatted.
     *
     * @param pd
     * @param nullTextSource
     * @param formatString
     */
    public static void nullTextFrom(final FeatureDescriptor pd, final FeatureDescriptor nullTextSource, final String formatString) {
        // Only the name of the source property is stored, so the source is looked up by name when
        // the text is needed.
        pd.setValue(ATTR_NULL_TEXT_FROM, nullTextSource.getName());
        pd.setValue(ATTR_NULL_TEXT_FROM_FS, formatString);
    }

    public static void nullTextFrom(final FeatureDescriptor pd, final FeatureDescriptor nullTextSource, final BiFunction<Object, MeasureUnitConversion, String> formatter) {
        pd.setValue(ATTR_NULL_TEXT_FROM, nullTextSource.getName());
        pd.setValue(ATTR_NULL_TEXT_FROM_FORMATTER, formatter);
    }
    
    /**
     * Only the source property's name is stored; the formatter and the null flag are stored as
     * given.
     */
    public static void pickList(final FeatureDescriptor pd, final FeatureDescriptor valuesFrom, final Function<?, String> formatter, boolean allowNull) {
        pd.setValue("pickListValuesFrom", valuesFrom.getName());
        pd.setValue("pickListFormatter", formatter);
        pd.setValue("pickListAllowNull", allowNull);
    }
    
    /**
     * This overload sets no formatter key and leaves any earlier formatter on the descriptor in
     * place.
     */
    public static void pickList(final FeatureDescriptor pd, final FeatureDescriptor valuesFrom, boolean allowNull) {
        pd.setValue("pickListValuesFrom", valuesFrom.getName());        
        pd.setValue("pickListAllowNull", allowNull);
    }

    /**
     * Define the position of an attribute in the attribute list
     *
     * @param pds
     */
    public static void order(final FeatureDescriptor... pds) {
        // Positions start at 1 and follow the argument order; calling again on a descriptor
        // overwrites its earlier position.
        int i = 1;
        for (final FeatureDescriptor pd : pds) {
            pd.setValue(ATTR_ORDER, i++);
        }
    }

    /**
     * If set to true, the property will not be visible if the node it belongs
     * to is read-only
     *
     * @param pd
     * @param value
     */
    public static void hiddenIfReadOnly(final FeatureDescriptor pd, boolean value) {
        pd.setValue(ATTR_HIDDEN_IF_READ_ONLY, value);
    }

    /**
     * If set to true, the property will not be visible if the node it belongs
     * to is read-only.
     *
     * @param pd
     */
    public static void hiddenIfReadOnly(final FeatureDescriptor pd) {
        pd.setValue(ATTR_HIDDEN_IF_READ_ONLY, Boolean.TRUE);
    }

    /**
     * Only Boolean.TRUE counts, so an absent attribute reads as false.
     */
    public static boolean isHiddenIfReadOnly(final FeatureDescriptor pd) {
        return Boolean.TRUE.equals(pd.getValue(ATTR_HIDDEN_IF_READ_ONLY));
    }

    public static void hiddenIf(final FeatureDescriptor pd, FeatureDescriptor hiddenIf) {
        pd.setValue(ATTR_HIDDEN_IF, hiddenIf.getName());
    }

    public static void hiddenIfNot(final FeatureDescriptor pd, FeatureDescriptor hiddenIfNot) {
        pd.setValue(ATTR_HIDDEN_IF_NOT, hiddenIfNot.getName());
    }
    
    public static void nullIf(final FeatureDescriptor pd, FeatureDescriptor nullIf) {
        pd.setValue(ATTR_NULL_IF, nullIf.getName());
    }
    
    public static void nullIfNot(final FeatureDescriptor pd, FeatureDescriptor nullIfNot) {
        pd.setValue(ATTR_NULL_IF_NOT, nullIfNot.getName());
    }

    /**
     * Conditions accumulate as a comma-separated list of property names rather than replacing
     * earlier ones.
     */
    public static void enabledIf(final FeatureDescriptor pd, FeatureDescriptor enabledIf) {        
        addEnabledIf(pd, enabledIf.getName());
    }   
    
    public static void enabledIf(final FeatureDescriptor pd, FeatureDescriptor... enabledIfs) {
        for(FeatureDescriptor enabledIf:enabledIfs) {
            addEnabledIf(pd, enabledIf.getName());
        }        
    }
    
    public static void enabledIf(final FeatureDescriptor pd, String... enabledIfs) {        
        for(String enabledIf:enabledIfs) {
            addEnabledIf(pd, enabledIf);
        }
    }

    /**
     * The first name is stored as is; each later one is appended after a comma, for example "a"
     * then "a,b".
     */
    private static void addEnabledIf(final FeatureDescriptor pd, String enabledIf) {        
        if (pd.getValue(ATTR_ENABLED_IF) == null) {
            pd.setValue(ATTR_ENABLED_IF, enabledIf);            
        } else {
            pd.setValue(ATTR_ENABLED_IF, pd.getValue(ATTR_ENABLED_IF)+","+enabledIf);
        }
    }

    /**
     * If set to true, the property will be enabled (editable) if the node it
     * belongs to is read-only (not editable by default)
     *
     * @param pd
     */
    public static void enabledIfReadOnly(final FeatureDescriptor pd) {
        pd.setValue(ATTR_ENABLED_IF_READ_ONLY, Boolean.TRUE);
    }

    /**
     * Marks all the given properties as enabled (editable) even if the node
     * they belong to is read-only.
     *
     * @param pds
     */
    public static void enabledIfReadOnly(final FeatureDescriptor... pds) {
        for (FeatureDescriptor pd : pds) {
            pd.setValue(ATTR_ENABLED_IF_READ_ONLY, Boolean.TRUE);
        }
    }
    
    /**
     * The varargs array is stored directly, so later changes to that array show through the
     * attribute.
     */
    public static <E extends Enum> void enumValues(final FeatureDescriptor pd, E... values) {        
        pd.setValue(ATTR_ENUM_VALUES, values);
    }
    
    public static void tagsFrom(final FeatureDescriptor pd, FeatureDescriptor tagsFrom) {
        pd.setValue(ATTR_TAGS_FROM, tagsFrom.getName());
    }    

    public static boolean isEnabledIfReadOnly(final FeatureDescriptor pd) {
        return Boolean.TRUE.equals(pd.getValue(ATTR_ENABLED_IF_READ_ONLY));
    }

    /**
     * Set a true|false value in the propertyValue that indicates whether
     * this node should be included in the custom editor chain or not (default
     * is not suppressed).
     *
     * @param value
     * @param pd
     */
    public static void suppressCustomEditor(final boolean value, FeatureDescriptor pd) {
        pd.setValue(ATTR_SUPPRESS_CUSTOM_EDITOR, value);
    }

    /**
     * Suppress the use of a custom editor with this property
     *
     * @param pd
     */
    public static void suppressCustomEditor(final FeatureDescriptor pd) {
        pd.setValue(ATTR_SUPPRESS_CUSTOM_EDITOR, Boolean.TRUE);
    }

    /**
     * Set a value icon (icon displayed along with the value)
     *
     * @param pd
     */
    public static void valueIcon(final Icon value, FeatureDescriptor pd) {
        pd.setValue(ATTR_VALUE_ICON, value);
    }

    /**
     * Set an HTML value to be displayed
     *
     * @param pd
     */
    public static void htmlDisplayValue(final String value, FeatureDescriptor pd) {
        pd.setValue(ATTR_HTML_DISPLAY_VALUE, value);
    }

    /**
     * If set a value icon, it will be shown in the properties view as the
     * property name's icon.
     *
     * @param value
     * @param pd
     */
    public static void nameIcon(final Icon value, FeatureDescriptor pd) {
        pd.setValue(ATTR_NAME_ICON, value);
    }

    /**
     * ID used by a custom editor to register the appropriate help content for
     * the value being edited.
     *
     * @param value
     * @param pd
     */
    public static void helpID(final String value, FeatureDescriptor pd) {
        pd.setValue(ATTR_HELP_ID, value);
    }

    /**
     * Set the text to show in an in-place editor
     *
     * @param val
     * @param pd
     */
    public static void initialEditValue(final String val, FeatureDescriptor pd) {
        pd.setValue(ATTR_INITIAL_EDIT_VALUE, val);
    }

    /**
     * If true, the property can be showed as and edited in a text field instead
     * of a more complex editor, like a modal collection editor.
     *
     * @param value
     * @param pd
     */
    public static void canEditAsText(final Boolean value, PropertyDescriptor pd) {
        pd.setValue(ATTR_CAN_EDIT_AS_TEXT, value);
    }

    /**
     * If canEditAsText is true, the separator to use to split text entries in
     * array items.
     *
     * @param value
     * @param pd
     */
    public static void itemSeparator(final Boolean value, PropertyDescriptor pd) {
        // This rejects properties whose type is not assignable to String[], throwing
        // IllegalArgumentException.
        checkType(String[].class, pd);
        pd.setValue(ATTR_ITEM_SEPARATOR, value);
    }

    /**
     * If canEditAsText is true, the separator to use to split text entries in
     * array items.
     *
     * @param value
     * @param pd
     */
    public static void itemSeparator(final String value, PropertyDescriptor pd) {
        checkType(String[].class, pd);
        pd.setValue(ATTR_ITEM_SEPARATOR, value);
    }

    /**
     * Optional property of tYPE boolean for String properties which
     * tells the properties table that it should show its values in a single
     * line
     *
     * @param value
     * @param pd
     */
    public static void oneline(final Boolean value, PropertyDescriptor pd) {
        checkType(String.class, pd);
        pd.setValue(ATTR_ONELINE, value);
    }

    /**
     * Optional property of tYPE boolean for String properties which
     * tells the properties table that it should show its values in a single
     * line
     *
     * @param pd
     */
    public static void oneline(PropertyDescriptor pd) {
        checkType(String.class, pd);
        pd.setValue(ATTR_ONELINE, Boolean.TRUE);
    }

    public static void validator(FeatureDescriptor property, Function<Object, String> validator) {
        property.setValue(ATTR_VALIDATOR, validator);
    }
    
    public static void defaultValue(FeatureDescriptor property, Function<?,?> defaultValueProvider) {        
        property.setValue(ATTR_DEFAULT_VALUE, defaultValueProvider);
    }

    public static void defaultValue(FeatureDescriptor property, Object defaultValue) {
        // The fixed value is wrapped in a function that ignores its argument, so readers always
        // receive a Function.
        Function<Object, Object> defaultValueProvider = (Object t) -> defaultValue;
        property.setValue(ATTR_DEFAULT_VALUE, defaultValueProvider);
    }
    
    /**
     * This uses a separate key from ATTR_DEFAULT_VALUE, so any default provider already set stays
     * in place.
     */
    public static void defaultValueNull(FeatureDescriptor property) {        
        property.setValue("nullDefaultValue", true);
    }
    
    private static void checkType(Class requiredType, PropertyDescriptor pdDescriptor) {
        // Message text names itemSeparator even when oneline calls this check.
        Preconditions.checkArgument(requiredType.isAssignableFrom(pdDescriptor.getPropertyType()), "itemSeparator requires a pd of type " + requiredType.getTypeName());
    }
}
