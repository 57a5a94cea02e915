// Stand-in for the cloning engine's activity manager (see LibCore): launching a clone starts its
// launch intent in the host; the clones started in this process count as running.
package com.lh.magic.client.manager;

import android.content.Intent;

import com.lh.magic.client.core.LibCore;

import java.util.HashSet;
import java.util.Set;

public class VirtualAppManager {
    private static final VirtualAppManager INSTANCE = new VirtualAppManager();

    private final Set<String> running = new HashSet<String>();
    private final Service service = new Service();

    public static VirtualAppManager getInstance() {
        return INSTANCE;
    }

    /** The engine's service side. */
    public class Service {
        public boolean isAppRunning(String packageName, int userId) {
            synchronized (running) {
                return running.contains(packageName + "#" + userId);
            }
        }
    }

    public Service getService() {
        return service;
    }

    /** Starts the clone's intent as the given user; false when there is none. */
    public boolean launchApp(Intent intent, int userId) {
        if (intent == null || intent.getComponent() == null) {
            return false;
        }
        Intent start = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(LibCore.EXTRA_USER_ID, userId);
        LibCore.get().getContext().startActivity(start);
        synchronized (running) {
            running.add(intent.getComponent().getPackageName() + "#" + userId);
        }
        return true;
    }
}
