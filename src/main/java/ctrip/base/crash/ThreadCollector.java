package ctrip.base.crash;

/** Describes the current thread for a crash report. */
public class ThreadCollector {
    public static String collect() {
        Thread t = Thread.currentThread();
        StringBuilder sb = new StringBuilder();
        sb.append("id=").append(t.getId()).append('\n');
        sb.append("name=").append(t.getName()).append('\n');
        sb.append("priority=").append(t.getPriority()).append('\n');
        ThreadGroup group = t.getThreadGroup();
        if (group != null) {
            sb.append("groupName=").append(group.getName()).append('\n');
        }
        return sb.toString();
    }
}
