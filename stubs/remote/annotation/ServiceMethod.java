// Stand-in for the maker's IPC library (no registry serves it): the annotation that names a method of
// a remote.service.BaseService which clients reach through lib.ipc.remote.client.RemoteService.
package remote.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ServiceMethod {
    /**
     * The name clients pass to RemoteService.observe / call.
     */
    String value();
}
