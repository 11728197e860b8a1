package com.cyrilia.trilogy;

import org.openide.util.Lookup;

/**
 * Provider of the proper header line for XMLs. This interface is a subinterface
 * of {@link FileHeaderProvider}.
 *
 */
public interface XStreamHeaderProvider extends FileHeaderProvider {
  /**
   * Get the default header provider for xStream files.
   * @return the default header provider
   */
  static XStreamHeaderProvider getDefault() {
    // Preference: an XStreamHeaderProvider, then any FileHeaderProvider adapted to this type, then
    // a provider whose header is null, which createDriver treats as no header.
    XStreamHeaderProvider provider = Lookup.getDefault().lookup(XStreamHeaderProvider.class);
    if (provider != null) {
      return provider;
    }

    FileHeaderProvider providerNew = Lookup.getDefault().lookup(FileHeaderProvider.class);
    if (providerNew != null) {
      return providerNew::getHeader;
    }

    return () -> null;
  }
}
