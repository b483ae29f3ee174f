// Stand-in for the maker's IPC library (no registry serves it): the wire format shared by
// lib.ipc.remote.client.RemoteService and remote.service.BaseService. A call is one Binder
// transaction (method name, argument, callback binder); the service answers with a binder that
// disposes the call, and sends each value, the error or the end to the callback binder. Values go
// as Parcelables when they are, else as Gson JSON read back with the receiver's declared type.
package lib.ipc.remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;

public final class RemoteCodec {
    /** Service binder: data = method name, argument, callback binder; reply = dispose binder. */
    public static final int CALL = IBinder.FIRST_CALL_TRANSACTION;
    /** Callback binder codes. */
    public static final int ON_NEXT = IBinder.FIRST_CALL_TRANSACTION;
    public static final int ON_ERROR = IBinder.FIRST_CALL_TRANSACTION + 1;
    public static final int ON_COMPLETE = IBinder.FIRST_CALL_TRANSACTION + 2;
    /** Dispose binder code. */
    public static final int DISPOSE = IBinder.FIRST_CALL_TRANSACTION;

    private static final int VALUE_NULL = 0;
    private static final int VALUE_PARCELABLE = 1;
    private static final int VALUE_JSON = 2;

    private static final Gson GSON = new Gson();

    private RemoteCodec() {
    }

    public static void writeValue(Parcel parcel, Object value) {
        if (value == null) {
            parcel.writeInt(VALUE_NULL);
        } else if (value instanceof Parcelable) {
            parcel.writeInt(VALUE_PARCELABLE);
            parcel.writeParcelable((Parcelable) value, 0);
        } else {
            parcel.writeInt(VALUE_JSON);
            parcel.writeString(GSON.toJson(value));
        }
    }

    public static Object readValue(Parcel parcel, Type type) {
        switch (parcel.readInt()) {
            case VALUE_PARCELABLE:
                return parcel.readParcelable(TypeToken.get(type).getRawType().getClassLoader());
            case VALUE_JSON:
                return GSON.fromJson(parcel.readString(), type);
            default:
                return null;
        }
    }

    /**
     * The error goes serialized; one that cannot be serialized goes as a RuntimeException with its
     * text.
     */
    public static void writeThrowable(Parcel parcel, Throwable throwable) {
        byte[] bytes;
        try {
            bytes = serialize(throwable);
        } catch (IOException e) {
            try {
                bytes = serialize(new RuntimeException(throwable.toString()));
            } catch (IOException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
        parcel.writeByteArray(bytes);
    }

    public static Throwable readThrowable(Parcel parcel) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(parcel.createByteArray()))) {
            return (Throwable) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return e;
        }
    }

    private static byte[] serialize(Throwable throwable) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(throwable);
        }
        return bytes.toByteArray();
    }
}
