// Stand-in for the virtualization engine's user record (com.lody.virtual).
package com.lody.virtual.os;

public class VUserInfo {
    public final int id;
    public final String name;
    public final int flags;

    public VUserInfo(int id, String name, int flags) {
        this.id = id;
        this.name = name;
        this.flags = flags;
    }
}
