package com.cyrilia.microaggr.model;

/** The route instances of a model, shared between the model and its copies; the model reads no
 * field of it.
 */
public class RouteInstanceRepository {
}
