/* Stand-in for Circle-Progress-View's TextMode (not served; see README): what the ring's centre shows. */
package at.grabner.circleprogress;

public enum TextMode {
    /** The text set with setText. */
    TEXT,
    /** The value as a percentage. */
    PERCENT,
    /** The value. */
    VALUE
}
