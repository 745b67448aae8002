/*
 * Turns a timeout timer tick into queued work: run() registers a new task on the shared queue, and
 * only that inner task calls timeout_expired on the connection.
 */
package hob.phone.wsp.timeouttasks;

import hob.phone.common.ci_task;
import hob.phone.common.ci_taskqueue;
import hob.phone.wsp.connection.c_udpwspconnection;

public final class c_udpwsptimeouttask implements ci_task {
    private final ci_taskqueue ds_queue;

    private final c_udpwspconnection ds_connection;

    public c_udpwsptimeouttask(final ci_taskqueue dsp_queue, final c_udpwspconnection dsp_connection) {
        ds_queue = dsp_queue;
        ds_connection = dsp_connection;
    }
    
    public void run() {
        // run() itself changes nothing on the connection; the expiry is handled whenever the queue
        // runs this task.
        ds_queue.register(new ci_task() {
            public void run() {
                ds_connection.timeout_expired();
            }
        });
    }
}
