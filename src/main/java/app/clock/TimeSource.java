package app.clock;

public enum TimeSource {
    Clock,
    Network,
    Generic;

    /**
     * Built once from values(), so it keeps declaration order: Clock, Network, Generic.
     */
    private static final gp.a_2 ENTRIES = gp.b_2.a(values());
}
