package app.discovery;

/**
 * Runs a registrar refresh. forced is always false in this class.
 */
public final class ResyncTask implements Runnable {
    public final Registrar service;
    public final boolean forced;

    public ResyncTask(Registrar service2) {
        this.service = service2;
        this.forced = false;
    }

    @Override
    public final void run() {
        this.service.refresh(this.forced);
    }
}
