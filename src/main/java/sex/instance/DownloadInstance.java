/*
 * Keeps okdownload tasks in a map keyed by task id, so a running download can later be found again
 * by its tag.
 */
package sex.instance;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;

import java.util.HashMap;

public class DownloadInstance {
    private static final DownloadInstance instance = new DownloadInstance();
    private HashMap<Integer, DownloadTask> downloadTaskMap = new HashMap<>();

    private DownloadInstance() {}

    public static DownloadInstance getInstance() {
        return instance;
    }

    public void addTask(DownloadTask task) {
        downloadTaskMap.put(task.getId(), task);
    }

    /**
     * Returns the first task, in the map's unspecified iteration order, whose tag equals the given
     * one, whose info is present and whose status is RUNNING; returns null if none matches,
     * including for a null tag.
     */
    public DownloadTask getTask(String tag) {
        for (int id : downloadTaskMap.keySet()) {
            DownloadTask task = downloadTaskMap.get(id);
            if (task != null &&
                    task.getTag() != null &&
                    task.getInfo() != null &&
                    task.getTag().equals(tag)) {
                StatusUtil.Status status = StatusUtil.getStatus(task);
                if (status != null &&
                        status == StatusUtil.Status.RUNNING) {
                    return task;
                }
            }
        }
        return null;
    }
}
