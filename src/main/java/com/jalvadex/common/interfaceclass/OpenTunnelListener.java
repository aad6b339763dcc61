/*
 * Single callback invoked once a tunnel opens successfully.
 */
package com.jalvadex.common.interfaceclass;

public interface OpenTunnelListener {
    void OpenSucessful();

}
