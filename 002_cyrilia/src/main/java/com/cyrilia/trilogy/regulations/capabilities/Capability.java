package com.cyrilia.trilogy.regulations.capabilities;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Collections;

import org.openide.util.Lookup;

public interface Capability {

    String MIME_TYPE = "text/capability+xml";

    /**
     * Returns the capability code. This is the same which is used in XML documents.
     *
     * @return The Capability code for XML.
     */
    String getCode();

    /**
     * Returns the human understandable name which is shown to the user in the GUI.
     *
     * @return The human understandable name.
     */
    String getDisplayName();

    /**
     * Returns a short, human understandable description.
     *
     * @return The short description.
     */
    default String getShortDescription() {
        return getDisplayName();
    }

    /**
     * Returns all known aliases.
     *
     * @return An array of alias names.
     */
    default String[] getAliases() {
        return new String[0];
    }

    /**
     * Matching is delegated to the supplied side, so a supplied capability can override
     * satisfies() to decide what it stands in for.
     */
    default boolean isSatisfiedBy(final Capability suppliedCapability) {
        Preconditions.checkArgument(suppliedCapability != null);
        return suppliedCapability.satisfies(this);
    }

    /**
     * Default rule: two capabilities match only when they are of exactly the same class, so a
     * subclass does not satisfy its parent.
     */
    default boolean satisfies(final Capability requiredCapability) {
        Preconditions.checkArgument(requiredCapability != null);
        return getClass().equals(requiredCapability.getClass());
    }

    /**
     * Makes an ad hoc capability known only by its code; it is not registered in the Lookup and
     * byCode will not find it.
     */
    static Capability ofCode(final String name) {
        Preconditions.checkArgument(name != null);
        return new CapabilityImpl(name);
    }

    /**
     * Codes are checked before aliases, capability by capability, in Lookup order; the first match
     * wins, so a code or alias shared by two capabilities resolves to whichever is listed first.
     */
    static Capability byCode(final String code) {
        Preconditions.checkArgument(code != null);
        for (Capability capability : Lookup.getDefault().lookupAll(Capability.class)) {
            if (code.equals(capability.getCode())) {
                return capability;
            }
            for (String alias : capability.getAliases()) {
                if (alias.equals(code)) {
                    return capability;
                }
            }
        }
        // An unknown code is an error rather than a null result, so callers never have to check
        // for null.
        throw new IllegalArgumentException("Unknown Capability '" + code + "'");
    }

    static Collection<Capability> getCapabilities() {
        return Collections.unmodifiableCollection(Lookup.getDefault().lookupAll(Capability.class));
    }

    /**
     * Unlike the registered singletons, this one matches by code string, so two instances with the
     * same code satisfy each other.
     */
    public class CapabilityImpl implements Capability {

        private final String name;

        public CapabilityImpl(final String name) {
            Preconditions.checkArgument(name != null);
            this.name = name;
        }

        @Override
        public String getCode() {
            return name;
        }

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public boolean satisfies(final Capability requiredCapability) {
            Preconditions.checkArgument(requiredCapability != null);
            return name.equals(requiredCapability.getCode());
        }

    }

}
