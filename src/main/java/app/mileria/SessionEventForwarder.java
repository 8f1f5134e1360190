/*
 * Fans out cast API listener events to every listener registered on the owning CastSession. Each
 * override copies the listener collection into a HashSet and iterates the copy. As a result,
 * adding or removing listeners during a callback does not affect the loop, and equal listeners are
 * called only once. Application disconnection also updates the session itself before any listener
 * hears of it.
 */
package app.mileria;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

import castapi.ApplicationMetadata;
import castapi.CastApi;

final class SessionEventForwarder extends CastApi.Listener {
    final CastSession owner;

    /**
     * A null owner throws NullPointerException here, so the overrides can use owner without a
     * check.
     */
    SessionEventForwarder(CastSession owner, byte[] marker) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public final void onActiveInputStateChanged(int state) {
        CastSession castSession = this.owner;
        // The HashSet copy has no set iteration order, so listeners must not rely on being called
        // in registration order.
        Iterator it = new HashSet(castSession.getListeners()).iterator();
        while (it.hasNext()) {
            CastApi.Listener listener = (CastApi.Listener) it.next();
            listener.onActiveInputStateChanged(state);
        }
    }

    @Override
    public final void onApplicationDisconnected(int statusCode) {
        CastSession castSession = this.owner;
        // handleDisconnect and notifySessionEnded both run before any listener is called, so
        // listeners see whatever those two calls changed.
        castSession.handleDisconnect(statusCode);
        castSession.notifySessionEnded(statusCode);
        Iterator it = new HashSet(castSession.getListeners()).iterator();
        while (it.hasNext()) {
            CastApi.Listener listener = (CastApi.Listener) it.next();
            listener.onApplicationDisconnected(statusCode);
        }
    }

    @Override
    public final void onApplicationMetadataChanged(ApplicationMetadata metadata) {
        CastSession castSession = this.owner;
        Iterator it = new HashSet(castSession.getListeners()).iterator();
        while (it.hasNext()) {
            CastApi.Listener listener = (CastApi.Listener) it.next();
            listener.onApplicationMetadataChanged(metadata);
        }
    }

    @Override
    public final void onApplicationStatusChanged() {
        CastSession castSession = this.owner;
        Iterator it = new HashSet(castSession.getListeners()).iterator();
        while (it.hasNext()) {
            ((CastApi.Listener) it.next()).onApplicationStatusChanged();
        }
    }

    @Override
    public final void onStandbyStateChanged(int state) {
        CastSession castSession = this.owner;
        Iterator it = new HashSet(castSession.getListeners()).iterator();
        while (it.hasNext()) {
            CastApi.Listener listener = (CastApi.Listener) it.next();
            listener.onStandbyStateChanged(state);
        }
    }

    @Override
    public final void onVolumeChanged() {
        CastSession castSession = this.owner;
        Iterator it = new HashSet(castSession.getListeners()).iterator();
        while (it.hasNext()) {
            ((CastApi.Listener) it.next()).onVolumeChanged();
        }
    }
}
