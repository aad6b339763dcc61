/*
 * Tunnel request passed to tunnelRun; tunnelName is the same key that tunnelClose takes.
 */
package com.jalvadex.ec.device;

public final class DeviceTunnelParam 
{
    public int localPort;
    public String remoteHost;
    public int remotePort;
    public String tunnelName;
}
