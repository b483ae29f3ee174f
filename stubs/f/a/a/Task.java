// Stands in for the maker SDK's task base class (shortened to f.a.a.a in the given code), which no
// registry serves: a task of a module, known by its task id, fetch id and package, whose data is
// handed over as JSON text.
package f.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Task {
    public final long taskId;
    public final long fetchId;
    public final String packageName;
    public final String moduleTag;

    public Task(long taskId, long fetchId, String packageName, String moduleTag) {
        this.taskId = taskId;
        this.fetchId = fetchId;
        this.packageName = packageName;
        this.moduleTag = moduleTag;
    }

    /**
     * The task's data as JSON text: its ids, package and module.
     */
    public String getTaskData() {
        try {
            return new JSONObject()
                    .put("task_id", taskId)
                    .put("fetch_id", fetchId)
                    .put("package_name", packageName)
                    .put("module_tag", moduleTag)
                    .toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
