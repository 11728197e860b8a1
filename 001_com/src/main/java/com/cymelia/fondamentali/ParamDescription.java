/*
 * A runtime-visible annotation for method parameters that gives a name and an optional
 * description, which defaults to empty.
 */
package com.cymelia.fondamentali;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)

public @interface ParamDescription {
	String name();
	String description() default "";
}
