/*
 * Holds the options for the single-track junction deadlock prevention algorithm: whether pass
 * order is kept at a border junction and with which variant, a delay threshold, and a dispatcher
 * mode. Each setter stores the new value and then fires a property change carrying the old value,
 * the new value and a reference to the setter itself. The variant getter hides the stored variant
 * while the keep-order option is off. readResolve fills null fields with their defaults after
 * deserialization, except the delay threshold, which may stay null.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

public class SingleTrackJunctionDeadlockPreventionAlgorithmConfiguration extends DispatchingAlgorithmConfiguration {

    /**
     * toString returns the description, so lists that show these constants display "Base" or "Full
     * route conflict detector".
     */
    public enum KeepPassOrderInBorderJunctionArgorithm {
        BASE("Base"),
        FULL("Full route conflict detector");
        
        private final String description;

        KeepPassOrderInBorderJunctionArgorithm(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    /**
     * As with the other enum, toString returns the readable description, not the constant name.
     */
    public enum DispatcherMode {
        STANDARD("Standard"),
        ROYAL_OAK_JUNCTION("Royal Oak Junction");
        
        private final String description;

        DispatcherMode(String description) {
            this.description = description;
        }
        @Override
        public String toString() {
            return description;
        }
    }
    
    private static final boolean DEFAULT_KEEP_PASS_ORDER_IN_BORDER_JUNCTION = false;
    private static final KeepPassOrderInBorderJunctionArgorithm DEFAULT_KEEP_PASS_ORDER_IN_BORDER_JUNCTION_ALGORITHM = KeepPassOrderInBorderJunctionArgorithm.BASE;
    
    private static final DispatcherMode DEFAULT_DISPATCHER_MODE = DispatcherMode.STANDARD;
        
    /**
     * Boxed so that readResolve can tell a missing stored value from false.
     */
    private Boolean keepPassOrderInBorderJunction = DEFAULT_KEEP_PASS_ORDER_IN_BORDER_JUNCTION;
    private KeepPassOrderInBorderJunctionArgorithm keepPassOrderInBorderJunctionAlgorithm = DEFAULT_KEEP_PASS_ORDER_IN_BORDER_JUNCTION_ALGORITHM;
    /**
     * Has no default and is not filled by readResolve, so it stays null until set, and callers
     * must handle null.
     */
    private Integer delayThreshold;
    private DispatcherMode dispatcherMode = DEFAULT_DISPATCHER_MODE;
    
    public static final String PROP_KEEP_PASS_ORDER_IN_BORDER_JUNCTION = "keepPassOrderInBorderJunction";
    public static final String PROP_KEEP_PASS_ORDER_IN_BORDER_JUNCTION_ALGORITHM = "keepPassOrderInBorderJunctionAlgorithm";
    /**
     * Listeners must match this exact string, which differs from the field name delayThreshold.
     */
    public static final String PROP_DELAY_THRESHOLD = "keppPassOrderDelayThreshold";
    public static final String PROP_DISPATCHER_MODE = "dispatcherMode";
    
    public SingleTrackJunctionDeadlockPreventionAlgorithmConfiguration(String algorithmName) {
        super(algorithmName);
        
    }

    public boolean isKeepPassOrderInBorderJunction() {
        // Unboxing throws NullPointerException while the field is null; readResolve sets it for
        // deserialized objects.
        return keepPassOrderInBorderJunction;
    }

    public void setKeepPassOrderInBorderJunction(boolean keepPassOrderInBorderJunction) {
        // The old value is unboxed before the field is replaced, so this too relies on the field
        // not being null.
        boolean oldKeepPassOrder = this.keepPassOrderInBorderJunction;
        this.keepPassOrderInBorderJunction = keepPassOrderInBorderJunction;
        propertyChangeSupport.firePropertyChange(PROP_KEEP_PASS_ORDER_IN_BORDER_JUNCTION, oldKeepPassOrder, keepPassOrderInBorderJunction, this::setKeepPassOrderInBorderJunction);
    }
    
    /**
     * 
     * @return the {@code KeepPassOrderInBorderJunctionArgorithm}, {@code null} if {@code keepPassOrderInBorderJunction} is disabled 
     */
    public KeepPassOrderInBorderJunctionArgorithm getKeepPassOrderInBorderJunctionArgorithm() {
        // The stored variant is kept but hidden while the option is off: with the field at FULL
        // and keep-order false this returns null, and after enabling it returns FULL.
        return isKeepPassOrderInBorderJunction() ? keepPassOrderInBorderJunctionAlgorithm : null;
    }
    
    /**
     * Stores the variant whether or not the keep-order option is enabled; the getter decides
     * whether it is visible.
     */
    public void setKeepPassOrderInBorderJunctionArgorithm(KeepPassOrderInBorderJunctionArgorithm keepPassOrderInBorderJunctionAlgorithm) {
        KeepPassOrderInBorderJunctionArgorithm oldKeepPassOrderInBorderJunctionAlgorithm = this.keepPassOrderInBorderJunctionAlgorithm;
        this.keepPassOrderInBorderJunctionAlgorithm = keepPassOrderInBorderJunctionAlgorithm;
        propertyChangeSupport.firePropertyChange(PROP_KEEP_PASS_ORDER_IN_BORDER_JUNCTION_ALGORITHM, oldKeepPassOrderInBorderJunctionAlgorithm, keepPassOrderInBorderJunctionAlgorithm, this::setKeepPassOrderInBorderJunctionArgorithm);
    }    

    public Integer getDelayThreshold() {
        return delayThreshold;
    }

    public void setDelayThreshold(Integer delayThreshold) {
        Integer oldDelayThreshold = this.delayThreshold;
        this.delayThreshold = delayThreshold;
        propertyChangeSupport.firePropertyChange(PROP_DELAY_THRESHOLD, oldDelayThreshold, delayThreshold, this::setDelayThreshold);
    }

    public DispatcherMode getDispatcherMode() {
        return dispatcherMode;
    }

    /**
     * Accepts null; a null mode is only replaced by the default when readResolve runs.
     */
    public void setDispatcherMode(DispatcherMode dispatcherMode) {
        DispatcherMode oldDispatcherMode = this.dispatcherMode;
        this.dispatcherMode = dispatcherMode;
        propertyChangeSupport.firePropertyChange(PROP_DISPATCHER_MODE, oldDispatcherMode, dispatcherMode, this::setDispatcherMode);
    }
    
    @Override
    public Object readResolve() {
        if (keepPassOrderInBorderJunction == null) {
            keepPassOrderInBorderJunction = DEFAULT_KEEP_PASS_ORDER_IN_BORDER_JUNCTION;
        }
        // An algorithm is filled in even while the option is disabled, so that it is ready once
        // the option is enabled.
        if (keepPassOrderInBorderJunctionAlgorithm == null) {
            keepPassOrderInBorderJunctionAlgorithm = DEFAULT_KEEP_PASS_ORDER_IN_BORDER_JUNCTION_ALGORITHM;
        }
        // Null means the mode was absent from the stored XML, so STANDARD is used.
        if (dispatcherMode == null) {
            dispatcherMode = DEFAULT_DISPATCHER_MODE;
        }
        return super.readResolve();
    }
}
