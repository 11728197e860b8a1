package com.cyrilia.trilogy.regulations.braking;

import com.cyrilia.trilogy.regulations.capabilities.RequiredCapabilities;

import java.util.Collection;
import java.util.Collections;

import org.openide.util.Lookup;

/**
 * Defines a Braking system.
 * A braking system is a set of braking characteristics (reference curves, safety margins and specific assumptions).
 */
public interface BrakingSystem {
    /**
     * @return The unique code of this braking system.
     */
    String getCode();

    /**
     * @return a pretty name for the braking system
     */
    default String getDisplayName() {
        // The code doubles as the display name unless an implementation overrides this.
        return getCode();
    }

    /**
     * @return A short description, possibly appearing as tooltip
     */
    default String getShortDescription() {
        return "";
    }

    /**
     * Returns the required trainset capabilities for this braking system to be fully supported.
     *
     * @return required trainset capabilities
     */
    default RequiredCapabilities getRequiredTrainsetCapabilities() {
        // By default a braking system needs no trainset capabilities.
        return RequiredCapabilities.none();
    }

    /**
     * Retrieves all the braking systems registered.
     *
     * @return List of braking systems.
     */
    static Collection<BrakingSystem> getBrakingSystems() {
        return getBrakingSystems(BrakingSystem.class);
    }

    /**
     * Retrieve all braking systems implementing base class.
     *
     * @param baseClass base class
     * @return List of braking systems.
     */
    static Collection<BrakingSystem> getBrakingSystems(Class<? extends BrakingSystem> baseClass) {
        // Lookup returns every registered implementation of the given type, so passing a
        // subinterface such as ETCSL2BrakingSystem narrows the result.
        return Collections.unmodifiableCollection(Lookup.getDefault().lookupAll(baseClass));
    }

    /**
     * Retrieve braking system by internal code.
     *
     * @param brakingSystemName The code of the braking system to retrieve
     */
    static BrakingSystem byCode(String brakingSystemName) {
        // Returns the first registered system with an exactly matching, case-sensitive code; with
        // duplicate codes, the one Lookup lists first wins.
        for (BrakingSystem brakingSystem : Lookup.getDefault().lookupAll(BrakingSystem.class)) {
            // A null name throws NullPointerException rather than IllegalArgumentException.
            if (brakingSystemName.equals(brakingSystem.getCode())) {
                return brakingSystem;
            }
        }

        // An unknown code is an error, so a caller never receives null from this method.
        throw new IllegalArgumentException("Unknown BrakingSystem '" + brakingSystemName + "'");
    }

    /**
     * @return Returns the default braking system implementation, that is going to be used if no other ones are defined.
     */
    static BrakingSystem getDefault() {
        // Depends on DefaultBrakingSystem being registered in the default Lookup; otherwise this
        // returns null.
        return DefaultBrakingSystem.getInstance();
    }

    /**
     * Name of the brakes from train components
     *
     * @return the name of the brake block in the trainset components
     */
    default String getBrakesName() {
        // The brake block in the trainset components is looked up under this name, which defaults
        // to the code.
        return getCode();
    }
}
