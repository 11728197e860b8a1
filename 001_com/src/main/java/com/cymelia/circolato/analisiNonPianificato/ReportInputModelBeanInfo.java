package com.cymelia.circolato.analisiNonPianificato;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.time.DayOfWeek;
import java.time.LocalDate;

/**
 * Explicit BeanInfo for ReportInputModel: introspectors use these descriptors instead of
 * reflecting on the bean class, so a getter, listener method or add method missing from these
 * lists stays invisible to bean tools.
 */
public class ReportInputModelBeanInfo extends SimpleBeanInfo {

    /**
     * These indices are slots in the array built by getPdescriptor; they must stay distinct and
     * below its length of 8, or a descriptor overwrites another or throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int PROPERTY_dateExceptions        = 0;
    private static final int PROPERTY_daysOfWeek            = 1;
    private static final int PROPERTY_excludedDates         = 2;
    private static final int PROPERTY_includedDates         = 3;
    private static final int PROPERTY_measures              = 4;
    private static final int PROPERTY_slicesCount           = 5;
    private static final int PROPERTY_statistics            = 6;
    private static final int PROPERTY_trainSets             = 7;

    private static final int EVENT_propertyChangeListener   = 0;

    /**
     * Slots in the array of 7 built by getMdescriptor; the numeric suffix repeats the slot so
     * renaming a method keeps its position visible.
     */
    private static final int METHOD_addDayOfWeek0           = 0;
    private static final int METHOD_addExcludedDate1        = 1;
    private static final int METHOD_addIncludedDate2        = 2;
    private static final int METHOD_addMeasure3             = 3;
    private static final int METHOD_addStatistic4           = 4;
    private static final int METHOD_addTrainSet5            = 5;
    private static final int METHOD_readResolve6            = 6;

    private static BeanDescriptor getBdescriptor(){
        // A null customizer class means no custom editor is offered for this bean.
        return new BeanDescriptor( com.cymelia.circolato.analisiNonPianificato.ReportInputModel.class , null );
    }
    private static PropertyDescriptor[] getPdescriptor(){
        // Every PropertyDescriptor is built each call, so callers get a fresh array and may change
        // it without affecting later calls.
        PropertyDescriptor[] properties = new PropertyDescriptor[8];
        try {
            // The write method is null for every entry, so all eight properties are exposed
            // read-only even if ReportInputModel has setters.
            properties[PROPERTY_dateExceptions] = new PropertyDescriptor ( "dateExceptions", com.cymelia.circolato.analisiNonPianificato.ReportInputModel.class, "getDateExceptions", null );
            properties[PROPERTY_daysOfWeek] = new PropertyDescriptor ( "daysOfWeek", com.cymelia.circolato.analisiNonPianificato.ReportInputModel.class, "getDaysOfWeek", null );
            properties[PROPERTY_excludedDates] = new PropertyDescriptor ( "excludedDates", com.cymelia.circolato.analisiNonPianificato.ReportInputModel.class, "getExcludedDates", null );
            properties[PROPERTY_includedDates] = new PropertyDescriptor ( "includedDates", com.cymelia.circolato.analisiNonPianificato.ReportInputModel.class, "getIncludedDates", null );
            properties[PROPERTY_measures] = new PropertyDescriptor ( "measures", com.cymelia.circolato.analisiNonPianificato.ReportInputModel.class, "getMeasures", null );
            properties[PROPERTY_slicesCount] = new PropertyDescriptor ( "slicesCount", com.cymelia.circolato.analisiNonPianificato.ReportInputModel.class, "getSlicesCount", null );
            properties[PROPERTY_statistics] = new PropertyDescriptor ( "statistics", com.cymelia.circolato.analisiNonPianificato.ReportInputModel.class, "getStatistics", null );
            properties[PROPERTY_trainSets] = new PropertyDescriptor ( "trainSets", com.cymelia.circolato.analisiNonPianificato.ReportInputModel.class, "getTrainSets", null );
        }
        catch( IntrospectionException e) {
            // If one getter is missing, the remaining slots stay null and the array is still
            // returned with nulls in it, so consumers must tolerate null entries.
            e.printStackTrace();
        }

        return properties;
    }
    private static EventSetDescriptor[] getEdescriptor(){
        EventSetDescriptor[] eventSets = new EventSetDescriptor[1];
        try {
            // The listener type, its "propertyChange" method and the add/remove names must match
            // ReportInputModel exactly, or the constructor throws and the single slot stays null.
            eventSets[EVENT_propertyChangeListener] = new EventSetDescriptor ( com.cymelia.circolato.analisiNonPianificato.ReportInputModel.class, "propertyChangeListener", java.beans.PropertyChangeListener.class, new String[] {"propertyChange"} , "addPropertyChangeListener", "removePropertyChangeListener" );
        }
        catch( IntrospectionException e) {
            e.printStackTrace();
        }

        return eventSets;
    }
    private static MethodDescriptor[] getMdescriptor(){
        // Any exception here is swallowed, so a renamed or removed method leaves its slot and
        // every later slot null with no trace in the log.
        MethodDescriptor[] methods = new MethodDescriptor [7];
        try {
            methods[METHOD_addDayOfWeek0] = new MethodDescriptor ( com.cymelia.circolato.analisiNonPianificato.ReportInputModel.class.getMethod("addDayOfWeek", new Class[] {java.time.DayOfWeek.class}));
            // Each display name is set to the empty string, so tools show no label for these
            // methods.
            methods[METHOD_addDayOfWeek0].setDisplayName ("");
            methods[METHOD_addExcludedDate1] = new MethodDescriptor ( com.cymelia.circolato.analisiNonPianificato.ReportInputModel.class.getMethod("addExcludedDate", new Class[] {java.time.LocalDate.class}));
            methods[METHOD_addExcludedDate1].setDisplayName ("");
            methods[METHOD_addIncludedDate2] = new MethodDescriptor ( com.cymelia.circolato.analisiNonPianificato.ReportInputModel.class.getMethod("addIncludedDate", new Class[] {java.time.LocalDate.class}));
            methods[METHOD_addIncludedDate2].setDisplayName ("");
            methods[METHOD_addMeasure3] = new MethodDescriptor ( com.cymelia.circolato.analisiNonPianificato.ReportInputModel.class.getMethod("addMeasure", new Class[] {com.cymelia.circolato.analisiNonPianificato.ReportMeasure.class}));
            methods[METHOD_addMeasure3].setDisplayName ("");
            methods[METHOD_addStatistic4] = new MethodDescriptor ( com.cymelia.circolato.analisiNonPianificato.ReportInputModel.class.getMethod("addStatistic", new Class[] {com.cymelia.circolato.analisiNonPianificato.ReportStatistic.class}));
            methods[METHOD_addStatistic4].setDisplayName ("");
            methods[METHOD_addTrainSet5] = new MethodDescriptor ( com.cymelia.circolato.analisiNonPianificato.ReportInputModel.class.getMethod("addTrainSet", new Class[] {com.cymelia.circolato.analisiNonPianificato.ReportInputTrainSet.class}));
            methods[METHOD_addTrainSet5].setDisplayName ("");
            // readResolve is looked up with getMethod, which only finds public methods; if it is
            // not public the lookup throws and this slot stays null.
            methods[METHOD_readResolve6] = new MethodDescriptor ( com.cymelia.circolato.analisiNonPianificato.ReportInputModel.class.getMethod("readResolve", new Class[] {}));
            methods[METHOD_readResolve6].setDisplayName ("");
        }
        catch( Exception e) {}

        return methods;
    }

    /**
     * Icon images are cached per class after the first load; with all names null, getIcon always
     * returns null and nothing is loaded.
     */
    private static java.awt.Image iconColor16 = null;
    private static java.awt.Image iconColor32 = null;
    private static java.awt.Image iconMono16 = null;
    private static java.awt.Image iconMono32 = null;
    private static String iconNameC16 = null;
    private static String iconNameC32 = null;
    private static String iconNameM16 = null;
    private static String iconNameM32 = null;

    /**
     * -1 tells introspectors there is no default property or event, matching the documented
     * contract of the two getters below.
     */
    private static final int defaultPropertyIndex = -1;
    private static final int defaultEventIndex = -1;

    /**
     * Gets the bean's <code>BeanDescriptor</code>s.
     *
     * @return BeanDescriptor describing the editable
     * properties of this bean.  May return null if the
     * information should be obtained by automatic analysis.
     */
    @Override
    public BeanDescriptor getBeanDescriptor() {
        return getBdescriptor();
    }

    /**
     * Gets the bean's <code>PropertyDescriptor</code>s.
     *
     * @return An array of PropertyDescriptors describing the editable
     * properties supported by this bean.  May return null if the
     * information should be obtained by automatic analysis.
     * <p>
     * If a property is indexed, then its entry in the result array will
     * belong to the IndexedPropertyDescriptor subclass of PropertyDescriptor.
     * A client of getPropertyDescriptors can use "instanceof" to check
     * if a given PropertyDescriptor is an IndexedPropertyDescriptor.
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return getPdescriptor();
    }

    /**
     * Gets the bean's <code>EventSetDescriptor</code>s.
     *
     * @return  An array of EventSetDescriptors describing the kinds of
     * events fired by this bean.  May return null if the information
     * should be obtained by automatic analysis.
     */
    @Override
    public EventSetDescriptor[] getEventSetDescriptors() {
        return getEdescriptor();
    }

    /**
     * Gets the bean's <code>MethodDescriptor</code>s.
     *
     * @return  An array of MethodDescriptors describing the methods
     * implemented by this bean.  May return null if the information
     * should be obtained by automatic analysis.
     */
    @Override
    public MethodDescriptor[] getMethodDescriptors() {
        return getMdescriptor();
    }

    /**
     * A bean may have a "default" property that is the property that will
     * mostly commonly be initially chosen for update by human's who are
     * customizing the bean.
     * @return  Index of default property in the PropertyDescriptor array
     * 		returned by getPropertyDescriptors.
     * <P>	Returns -1 if there is no default property.
     */
    @Override
    public int getDefaultPropertyIndex() {
        return defaultPropertyIndex;
    }

    /**
     * A bean may have a "default" event that is the event that will
     * mostly commonly be used by human's when using the bean.
     * @return Index of default event in the EventSetDescriptor array
     *		returned by getEventSetDescriptors.
     * <P>	Returns -1 if there is no default event.
     */
    @Override
    public int getDefaultEventIndex() {
        return defaultEventIndex;
    }

    /**
     * This method returns an image object that can be used to
     * represent the bean in toolboxes, toolbars, etc.   Icon images
     * will typically be GIFs, but may in future include other formats.
     * <p>
     * Beans aren't required to provide icons and may return null from
     * this method.
     * <p>
     * There are four possible flavors of icons (16x16 color,
     * 32x32 color, 16x16 mono, 32x32 mono).  If a bean choses to only
     * support a single icon we recommend supporting 16x16 color.
     * <p>
     * We recommend that icons have a "transparent" background
     * so they can be rendered onto an existing background.
     *
     * @param  iconKind  The kind of icon requested.  This should be
     *    one of the constant values ICON_COLOR_16x16, ICON_COLOR_32x32,
     *    ICON_MONO_16x16, or ICON_MONO_32x32.
     * @return  An image object representing the requested icon.  May
     *    return null if no suitable icon is available.
     */
    @Override
    public java.awt.Image getIcon(int iconKind) {
        // Each case loads its image lazily only when a name is configured, then reuses the cached
        // image; the unsynchronized check may load the same image twice under concurrent calls,
        // which is harmless since both results are equivalent.
        switch ( iconKind ) {
        case ICON_COLOR_16x16:
            if ( iconNameC16 == null ){
                return null;
            } else {
                if( iconColor16 == null )
                    iconColor16 = loadImage( iconNameC16 );
                return iconColor16;
            }
        case ICON_COLOR_32x32:
            if ( iconNameC32 == null ){
                return null;
            } else {
                if( iconColor32 == null )
                    iconColor32 = loadImage( iconNameC32 );
                return iconColor32;
            }
        case ICON_MONO_16x16:
            if ( iconNameM16 == null ){
                return null;
            } else {
                if( iconMono16 == null )
                    iconMono16 = loadImage( iconNameM16 );
                return iconMono16;
            }
        case ICON_MONO_32x32:
            if ( iconNameM32 == null ){
                return null;
            } else {
                if( iconMono32 == null )
                    iconMono32 = loadImage( iconNameM32 );
                return iconMono32;
            }
        // Any iconKind outside the four BeanInfo constants yields null rather than an error.
        default: return null;
        }
    }

}
