// Stand-in for React Native's com.facebook.react.ReactHost (the React Native runtime cannot run on a JVM).
package com.facebook.react;

/** The new architecture's host. The app builds one but runs with the new architecture off. */
public interface ReactHost {}
