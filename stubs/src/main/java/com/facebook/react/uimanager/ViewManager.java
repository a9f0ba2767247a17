/* Stand-in for React Native's ViewManager: only a type here, as no module provides a view. */
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
