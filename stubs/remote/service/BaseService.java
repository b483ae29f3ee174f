// Stand-in for the maker's IPC library (no registry serves it): the service side. An
// android.app.Service whose binder runs the subclass's @ServiceMethod methods by name for
// lib.ipc.remote.client.RemoteService, and streams what they return (an Observable, Flowable,
// Single, Maybe, or a plain value) back to the caller's callback binder (wire format: RemoteCodec).
package remote.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import lib.ipc.remote.RemoteCodec;
import remote.annotation.ServiceMethod;

public class BaseService extends Service {

    private final Binder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != RemoteCodec.CALL) {
                return super.onTransact(code, data, reply, flags);
            }
            String name = data.readString();
            Method method = findMethod(name);
            Type argType = method != null && method.getParameterTypes().length > 0
                    ? method.getGenericParameterTypes()[0] : Object.class;
            Object arg = RemoteCodec.readValue(data, argType);
            IBinder callback = data.readStrongBinder();
            final Disposable disposable = invoke(method, name, arg).subscribe(
                    new Consumer<Object>() {
                        @Override
                        public void accept(Object value) throws Exception {
                            send(callback, RemoteCodec.ON_NEXT, value, null);
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            send(callback, RemoteCodec.ON_ERROR, null, throwable);
                        }
                    },
                    new Action() {
                        @Override
                        public void run() throws Exception {
                            send(callback, RemoteCodec.ON_COMPLETE, null, null);
                        }
                    });
            if (reply != null) {
                reply.writeStrongBinder(new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                        if (code != RemoteCodec.DISPOSE) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        disposable.dispose();
                        return true;
                    }
                });
            }
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private Method findMethod(String name) {
        for (Method method : getClass().getMethods()) {
            ServiceMethod annotation = method.getAnnotation(ServiceMethod.class);
            if (annotation != null && annotation.value().equals(name)) {
                return method;
            }
        }
        return null;
    }

    private Observable<?> invoke(Method method, String name, Object arg) {
        if (method == null) {
            return Observable.error(new NoSuchMethodException("no @ServiceMethod(\"" + name + "\") in " + getClass().getName()));
        }
        Object result;
        try {
            result = method.getParameterTypes().length > 0 ? method.invoke(this, arg) : method.invoke(this);
        } catch (InvocationTargetException e) {
            return Observable.error(e.getCause());
        } catch (IllegalAccessException | IllegalArgumentException e) {
            return Observable.error(e);
        }
        if (result instanceof Observable) {
            return (Observable<?>) result;
        } else if (result instanceof Flowable) {
            return ((Flowable<?>) result).toObservable();
        } else if (result instanceof Single) {
            return ((Single<?>) result).toObservable();
        } else if (result instanceof Maybe) {
            return ((Maybe<?>) result).toObservable();
        } else if (result == null) {
            return Observable.empty();
        }
        return Observable.just(result);
    }

    private static void send(IBinder callback, int code, Object value, Throwable throwable) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            if (code == RemoteCodec.ON_NEXT) {
                RemoteCodec.writeValue(data, value);
            } else if (code == RemoteCodec.ON_ERROR) {
                RemoteCodec.writeThrowable(data, throwable);
            }
            callback.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
