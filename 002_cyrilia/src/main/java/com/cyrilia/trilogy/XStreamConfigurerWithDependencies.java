package com.cyrilia.trilogy;

/**
 * Interface to define XStream configurers that have dependencies with 
 * other mime types.
 *
 */
public interface XStreamConfigurerWithDependencies extends XStreamConfigurer {
  /**
   * Mime types that this configurer depends on. When this configurer is applied
   * configurers associated with the specified mime types must also be applied.
   * 
   * @return an array with mime types that this configurer depends on.
   */
  String[] getDependencies();
}
