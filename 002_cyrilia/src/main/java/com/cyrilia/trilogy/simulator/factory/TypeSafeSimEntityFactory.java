package com.cyrilia.trilogy.simulator.factory;

import com.cyrilia.trilogy.simulator.SimEntity;

/**
 * Abstract base implementation of SingleSimEntityTypeFactory to be created from a predefined class.
 * 
 * @param <T>
 *            the class T
 * @param <E>
 *            the SimEntity to be build
 */
public abstract class TypeSafeSimEntityFactory<T, E extends SimEntity> extends SingleSimEntityTypeFactory<E> {

    private final Class<T> objClass;

    /**
     * @param objClass
     *            the objects class to be supported
     * @param entityClass
     *            the POC to be created
     */
    public TypeSafeSimEntityFactory(final Class<T> objClass, final Class<E> entityClass) {
        super(entityClass);
        this.objClass = objClass;
    }

    @Override
    protected final E createEntityFor(final Object obj) {
        // The cast throws ClassCastException when obj is not a T; callers are expected to have
        // passed isSupported first.
        return createEntityForObj(this.objClass.cast(obj));
    }

    /**
     * Creates a new POC instance for a given object.
     * 
     * @param obj
     *            the object
     * @return the entity
     */
    protected abstract E createEntityForObj(final T obj);

    @Override
    protected final boolean isSupported(final Object obj) {
        // isInstance guards the cast, so an object of another type returns false rather than
        // throwing; a null obj also returns false.
        return this.objClass.isInstance(obj) && isObjSupported(this.objClass.cast(obj));
    }

    /**
     * Indicates whether this factory is interested to a particular object of type T.
     * 
     * @param obj
     *            the object
     * @return whether this factory is interested to support obj creation.
     */
    protected boolean isObjSupported(final T obj) {
        // By default every instance of T is accepted; subclasses override this to narrow the
        // selection.
        return true;
    }

}
