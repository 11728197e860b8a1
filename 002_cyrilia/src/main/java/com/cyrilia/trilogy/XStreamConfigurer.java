package com.cyrilia.trilogy;

import com.thoughtworks.xstream.XStream;

import org.openide.util.Lookup;

/**
 * Interface to configure an XStream instance before usage
 *
 */
public interface XStreamConfigurer {
  /**
   * Configure an {@code XStream} instance
   * 
   * @param xStream the instance 
   * @param context the lookup object to be used to complete the instance's configuration 
   */
  void configure(XStream xStream, Lookup context);
}
