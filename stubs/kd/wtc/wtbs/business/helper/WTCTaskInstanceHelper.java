// Stand-in for the platform's task instance helper: the repository of a task category.
package kd.wtc.wtbs.business.helper;

import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

public final class WTCTaskInstanceHelper {
    private WTCTaskInstanceHelper() {
    }

    public static WTCTaskRepository getRepository(String category) {
        return new WTCTaskRepository(category);
    }
}
