/*
 * Per-session route state: a parked route plus the lock and device flags gating it.
 */
package app.media;

public final class RouteRequest {
    public String pendingRoute;
    public boolean locked;
    public boolean deviceAvailable;
}
