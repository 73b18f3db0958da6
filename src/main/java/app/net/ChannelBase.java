/*
 * Empty abstract base class with no fields or methods to inherit.
 */
package app.net;

public abstract class ChannelBase {
}
