/*
 * Finishes app exit on its own thread. It stops the canvas, waits a second and joins the worker.
 * The finally block then drops the canvas, the worker and the shared static data. notifyDestroyed
 * runs even if the wait is interrupted.
 */
package valledor;

final class ShutdownThread extends Thread {
    private final ValleDor owner;

    ShutdownThread(ValleDor owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            ValleDor.getReaderCanvas(this.owner).stopCanvas();
            Thread.sleep(1000L);
            ValleDor.getWorkerThread(this.owner).join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            ValleDor.clearWorkerThread(this.owner, null);
            ValleDor.clearReaderCanvas(this.owner, null);
            ValleDor.strings = null;
            ValleDor.bookmarkList = null;
            ValleDor.recentList = null;
            ValleDor.charTable = null;
        }

        this.owner.notifyDestroyed();
    }
}
