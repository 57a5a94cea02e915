// Stand-in for the cloning engine's task-description delegate (see LibCore): the recent-tasks
// entry a clone's activity shows.
package com.lh.magic.client.hook.b;

import android.app.ActivityManager;

public interface e {
    ActivityManager.TaskDescription a(ActivityManager.TaskDescription description);
}
