/*
 * Declares the hook through which a DeviceSelectionActivity receives its injected fields.
 */
package com.zensanex.opensyde.activity;

public interface DeviceSelectionActivity_GeneratedInjector {
  void injectDeviceSelectionActivity(DeviceSelectionActivity deviceSelectionActivity);
}
