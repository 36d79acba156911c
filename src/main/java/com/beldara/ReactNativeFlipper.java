/*
 * Offers a static initialization entry point that ignores its context and React instance manager
 * and does nothing.
 */
package com.beldara;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
  public static void initializeFlipper(
      Context context, ReactInstanceManager reactInstanceManager) {
    // noop
  }
}
