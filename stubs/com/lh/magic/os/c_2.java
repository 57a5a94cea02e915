// Stand-in for the cloning engine's virtual-user manager (see LibCore): a() the manager, a(id) a
// user or null, a(name, flags) creates the next user, d() the user of this process (0: the host).
// Users are kept with the engine's packages.
package com.lh.magic.os;

import java.util.TreeMap;

public class c_2 {
    private static final c_2 INSTANCE = new c_2();

    /** A virtual user. */
    public static class UserInfo {
        public final int id;
        public final String name;
        public final int flags;

        UserInfo(int id, String name, int flags) {
            this.id = id;
            this.name = name;
            this.flags = flags;
        }
    }

    private final TreeMap<Integer, UserInfo> users = new TreeMap<Integer, UserInfo>();

    private c_2() {
        users.put(0, new UserInfo(0, "Admin", 2));
    }

    public static c_2 a() {
        return INSTANCE;
    }

    public synchronized UserInfo a(int userId) {
        return users.get(userId);
    }

    /** Creates a user with the next id. */
    public synchronized UserInfo a(String name, int flags) {
        int id = users.lastKey() + 1;
        UserInfo user = new UserInfo(id, name, flags);
        users.put(id, user);
        return user;
    }

    /** Users 0..userId exist (ids are given in turn, so a kept clone's user had all before it). */
    public synchronized void ensure(int userId) {
        while (users.lastKey() < userId) {
            a(Integer.toString(users.lastKey() + 2), 2);
        }
    }

    public synchronized boolean exists(int userId) {
        return users.containsKey(userId);
    }

    /** The virtual user this process runs as: the host is user 0. */
    public int d() {
        return 0;
    }
}
