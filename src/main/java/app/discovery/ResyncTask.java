/*
 * Runnable that asks the registrar to refresh, always unforced, since the constructor fixes forced
 * to false.
 */
package app.discovery;

public final class ResyncTask implements Runnable {
    public final Registrar registrar;
    public final boolean forced;

    public ResyncTask(Registrar registrar) {
        this.registrar = registrar;
        this.forced = false;
    }

    @Override
    public final void run() {
        this.registrar.refresh(this.forced);
    }
}
