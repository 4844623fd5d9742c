/*
 * Runs each submitted task at once on a new thread, with no pooling or queue.
 */
package com.quanorix.medical.pdf;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor implements Executor {
   public void execute(Runnable r) {
	   new Thread(r).start();
   }
 }
