package com.cyrilia.trilogy.common.traversal;

/**
 * State carried along a branch of a traversal: getState gives the state the branch inherited from
 * its parent, setState gives the state its children inherit.
 */
public interface BranchState<S> {

    S getState();

    /**
     * Affects the children of this branch, not its siblings.
     */
    void setState(S state);
}
