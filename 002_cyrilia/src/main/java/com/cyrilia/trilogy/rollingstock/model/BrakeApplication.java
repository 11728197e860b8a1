package com.cyrilia.trilogy.rollingstock.model;

/**
 * Brake application of a trainset.
 */
public enum BrakeApplication {

    /**
     * Values other than NA are kept as single letters; NA stands as its own constant.
     */
    G,
    P,
    R,
    NA,
}
