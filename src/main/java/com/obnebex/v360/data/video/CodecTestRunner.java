/*
 * runTest runs the job's execute() on a new "codec test" thread, waits for it with join(), then
 * rethrows any Throwable the worker stored in failure; join() also makes that field's write
 * visible to the waiting thread.
 */
package com.obnebex.v360.data.video;

/**
 * Runs a video editing job on a separate thread and rethrows any failure.
 */

final public class CodecTestRunner implements Runnable {

    private Throwable failure;

    private AbstractVideoEditingJob job;

    /**
     * Entry point.
     */
    public static void runTest(AbstractVideoEditingJob job) throws Throwable {
        CodecTestRunner test = new CodecTestRunner(job);

        Thread th = new Thread(test, "codec test");
        th.start();
        th.join();
        if (test.failure != null) {
            throw test.failure;
        }
    }

    private CodecTestRunner(AbstractVideoEditingJob job) {
        this.job = job;
    }

    @Override
    final public void run() {
        try {
            job.execute();
        } catch (Throwable th) {
            failure = th;
        }
    }

}
