// Stand-in for the virtualization engine's user manager (com.lody.virtual): the virtual users.
package com.lody.virtual.os;

import android.util.SparseArray;

public final class VUserManager {
    private static final VUserManager manager = new VUserManager();
    private final SparseArray<VUserInfo> users = new SparseArray<>();

    public static VUserManager get() {
        return manager;
    }

    public synchronized VUserInfo getUserInfo(int id) {
        return users.get(id);
    }

    public synchronized VUserInfo createUser(String name, int flags) {
        int id = users.size() == 0 ? 0 : users.keyAt(users.size() - 1) + 1;
        VUserInfo user = new VUserInfo(id, name, flags);
        users.put(id, user);
        return user;
    }
}
