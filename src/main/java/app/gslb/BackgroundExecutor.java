/*
 * Adapts the Executor interface by handing each submitted command to TaskRunner.
 */
package app.gslb;

import java.util.concurrent.Executor;

import app.common.task.TaskRunner;

public class BackgroundExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        TaskRunner.execute(command);
    }
}
