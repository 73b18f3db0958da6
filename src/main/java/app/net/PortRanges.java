/*
 * Holds one mutable integer base per category on each instance, unlike the static NetworkConfig.
 * Getters return the stored value, and setters overwrite it with no range check. The defaults all
 * end in 1 and step by 10000 within a group, such as httpPort 10001 and httpsPort 20001. Groups
 * step by 100000: mediaPort 100001, cfPort 200001, relayPort 300001.
 */
package app.net;

public final class PortRanges {

    /**
     * cfPort and ipPort below have no getter or setter here, so their defaults can only be read
     * inside this class.
     */
    private int firstPort   = 1;
    private int httpPort    = 10001;
    private int httpsPort   = 20001;
    private int mediaPort   = 100001;
    private int mediaBrowserPort = 110001;
    private int mediaQrPort     = 120001;
    private int cfPort      = 200001;
    private int ipPort      = 210001;
    private int fanPort     = 220001;
    private int relayPort   = 300001;

    public final int getFirstPort() {
        return this.firstPort;
    }

    public final int getHttpPort() {
        return this.httpPort;
    }

    public final int getHttpsPort() {
        return this.httpsPort;
    }

    public final int getFanPort() {
        return this.fanPort;
    }

    public final int getMediaPort() {
        return this.mediaPort;
    }

    public final int getMediaBrowserPort() {
        return mediaBrowserPort;
    }

    public final int getMediaQrPort() {
        return mediaQrPort;
    }

    public final int getRelayPort() {
        return this.relayPort;
    }

    public final void setFirstPort(int port) {
        this.firstPort = port;
    }

    public final void setHttpPort(int port) {
        this.httpPort = port;
    }

    public final void setHttpsPort(int port) {
        this.httpsPort = port;
    }

    public final void setFanPort(int port) {
        this.fanPort = port;
    }

    public final void setMediaPort(int port) {
        this.mediaPort = port;
    }

    public final void setMediaBrowserPort(int port) {
        this.mediaBrowserPort = port;
    }

    public final void setMediaQrPort(int port) {
        this.mediaQrPort = port;
    }

    public final void setRelayPort(int port) {
        this.relayPort = port;
    }
}
