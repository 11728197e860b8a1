/*
 * Empty marker interface that declares nothing, so implementing it only tags a type.
 */
package com.cyrilia.trilogy.micro.model;

public interface Unselectable
{
}
