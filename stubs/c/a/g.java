// Stand-in for the done-callback of the task library (see async.task.runner.TaskRunner): a(result)
// gets the finished work's result on the main thread.
package c.a;

public interface g {
    void a(Object result);
}
