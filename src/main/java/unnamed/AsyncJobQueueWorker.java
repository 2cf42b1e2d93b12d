/*
 * Runs jobs for one AsyncJobQueue. Each worker loops taking the oldest job from the queue's shared
 * vector under the queue's lock, and waits while the vector is empty. It runs the job outside the
 * lock, so other workers can take jobs in the meantime. It returns only when it finds the queue
 * both empty and disposed.
 */
package unnamed;

public final class AsyncJobQueueWorker extends Thread{

     private final AsyncJobQueue queue;

    public AsyncJobQueueWorker(AsyncJobQueue queue) {
        this.queue = queue;
    }

    public final void run() {
        while (true) {
            boolean crash = true;
            Runnable runner = null;
            synchronized (AsyncJobQueue.getLock(queue)) {
                while (runner == null) {
                    try {
                        int count = AsyncJobQueue.getJobs(queue).size();
                        if (count > 0) {
                            runner = (Runnable) AsyncJobQueue.getJobs(queue).firstElement();
                            AsyncJobQueue.getJobs(queue).removeElementAt(0);
                        } else {
                            if (AsyncJobQueue.isDisposed(queue)) {
                                return;
                            }
                            // addJob's notify wakes one waiter; an interrupt is swallowed and the
                            // loop checks the queue again.
                            AsyncJobQueue.getLock(queue).wait();
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }
            try {
                runner.run();
                crash = false;
            } finally {
                // crash is still true only if run threw, so a new worker starts before the
                // exception ends this thread, keeping the number of workers steady.
                if (crash) {

                    // the job threw: start a replacement worker

					Thread thread = new AsyncJobQueueWorker(queue);
                    thread.start();
                }
            }
        }
    }

}
