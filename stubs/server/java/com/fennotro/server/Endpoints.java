/*
 * Stand-in for the app maker's backend (which cannot be had here): one area's set of endpoints.
 */
package com.fennotro.server;

/**
 * Each area writes one class in this package that implements this interface (public, with a
 * no-argument constructor) and registers its handlers in register(). Backend finds every such
 * class in the package by itself, so adding an area touches no other file. Registering an
 * endpoint that another class already registered stops the start with both names.
 */
public interface Endpoints {

    void register(Routes routes);
}
