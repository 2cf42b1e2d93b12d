package unnamed;

import java.util.Vector;

/**
 * Implements a simple background processing job queue served by
 * a fixed number of worker threads.
 */

public final class AsyncJobQueue {

    /**
     * The managed job queue.
     */
    private final Vector jobs = new Vector();

    /**
     * Monitor guarding the job queue.
     */
    private final Object lock = this;

    /**
     * When set, no more jobs are accepted and idle workers stop.
     */
    private boolean disposed = false;

    /**
     * Constructs an asynchronous request queue processor.
     */
    public AsyncJobQueue(int numThreads) {
        // set up the background worker threads
        for(int t = 0; t < numThreads; t++){

            // Workers start inside the constructor and wait on this queue's lock for jobs.
            Thread thread = new AsyncJobQueueWorker(this);
            thread.start();
        }
    }

   public final void addJob(Runnable runner ) {
        if (runner == null) {
            throw new IllegalArgumentException("job is null");
        }

        synchronized(lock) {
            if (disposed)
            {
                throw new IllegalStateException("Attempt to add job to disposed AsyncProcessor queue.");
            }
            jobs.addElement(runner);
            // One notify per job wakes at most one waiting worker.
            lock.notify();
        }
    }

    /**
     * These static accessors give workers the private state; jobs and disposed must be read only
     * while holding the lock.
     */
    public static Object getLock(AsyncJobQueue queue) {
        return queue.lock;
    }

    public static Vector getJobs(AsyncJobQueue queue) {
        return queue.jobs;
    }

    public static boolean isDisposed(AsyncJobQueue queue) {
        return queue.disposed;
    }

}
