// Stand-in for the maker's IPC library (no registry serves it): the client side. bind() binds to the
// app's service that answers the action (a remote.service.BaseService); of(action).observe / call
// run one of its @ServiceMethod methods by name through the returned binder once it is connected,
// with the argument and the results marshalled by RemoteCodec (results read as the given Type).
package lib.ipc.remote.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import lib.ipc.remote.RemoteCodec;

public final class RemoteService {
    private static final Map<String, RemoteService> SERVICES = new HashMap<>();

    private final String mAction;
    /**
     * Holds the connected binder; calls made before the connection wait for it.
     */
    private volatile BehaviorSubject<IBinder> mBinder = BehaviorSubject.create();
    private Context mContext;
    private ServiceConnection mConnection;

    private RemoteService(String action) {
        mAction = action;
    }

    public static RemoteService of(String action) {
        synchronized (SERVICES) {
            RemoteService service = SERVICES.get(action);
            if (service == null) {
                service = new RemoteService(action);
                SERVICES.put(action, service);
            }
            return service;
        }
    }

    /**
     * Binds once per action; later calls while bound do nothing.
     */
    public static void bind(Context context, String action) {
        final RemoteService service = of(action);
        synchronized (service) {
            if (service.mConnection != null) {
                return;
            }
            service.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            service.mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    if (binder != null) {
                        service.mBinder.onNext(binder);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // The system binds again and onServiceConnected brings the new binder.
                }
            };
            Intent intent = new Intent(action).setPackage(service.mContext.getPackageName());
            service.mContext.bindService(intent, service.mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public static void unbind(String action) {
        RemoteService service = of(action);
        synchronized (service) {
            if (service.mConnection == null) {
                return;
            }
            service.mContext.unbindService(service.mConnection);
            service.mConnection = null;
            service.mBinder = BehaviorSubject.create();
        }
    }

    /**
     * Runs the service method on an io thread once connected; every value it gives (or the value it
     * returns) comes as onNext, then onComplete or its error. Disposing stops it in the service.
     */
    public <T> Observable<T> observe(final String method, final Object arg, final Type type) {
        return Observable.defer(new Callable<ObservableSource<IBinder>>() {
            @Override
            public ObservableSource<IBinder> call() {
                return mBinder.take(1);
            }
        }).observeOn(Schedulers.io()).flatMap(new Function<IBinder, ObservableSource<T>>() {
            @Override
            public ObservableSource<T> apply(final IBinder binder) {
                return Observable.create(new ObservableOnSubscribe<T>() {
                    @Override
                    public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                        transact(binder, method, arg, type, emitter);
                    }
                });
            }
        });
    }

    public <T> Single<T> call(String method, Object arg, Type type) {
        return this.<T>observe(method, arg, type).firstOrError();
    }

    private <T> void transact(IBinder binder, String method, Object arg, final Type type,
                              final ObservableEmitter<T> emitter) throws RemoteException {
        Binder callback = new Binder() {
            @Override
            @SuppressWarnings("unchecked")
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                switch (code) {
                    case RemoteCodec.ON_NEXT:
                        T value = (T) RemoteCodec.readValue(data, type);
                        if (value != null) {
                            emitter.onNext(value);
                        }
                        return true;
                    case RemoteCodec.ON_ERROR:
                        emitter.tryOnError(RemoteCodec.readThrowable(data));
                        return true;
                    case RemoteCodec.ON_COMPLETE:
                        emitter.onComplete();
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
        };
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeString(method);
            RemoteCodec.writeValue(data, arg);
            data.writeStrongBinder(callback);
            binder.transact(RemoteCodec.CALL, data, reply, 0);
            final IBinder disposer = reply.readStrongBinder();
            emitter.setCancellable(new Cancellable() {
                @Override
                public void cancel() throws Exception {
                    Parcel dispose = Parcel.obtain();
                    try {
                        disposer.transact(RemoteCodec.DISPOSE, dispose, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        dispose.recycle();
                    }
                }
            });
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
