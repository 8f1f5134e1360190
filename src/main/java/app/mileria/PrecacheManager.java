/*
 * Stores cast options, a session manager and a CastClient given at construction, plus a logger
 * tagged "PrecacheManager"; it declares no methods.
 */
package app.mileria;

import cast.CastClient;
import cast.CastLogger;

public class PrecacheManager {

    private final CastLogger logger = new CastLogger("PrecacheManager");
    private final CastOptions castOptions;
    private final SessionManager sessionManager;
    private final CastClient taskRunner;

    public PrecacheManager(
            CastOptions castOptions, SessionManager delegate, CastClient taskRunner) {
        this.castOptions = castOptions;
        this.sessionManager = delegate;
        this.taskRunner = taskRunner;
    }
}
