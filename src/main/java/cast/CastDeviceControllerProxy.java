package cast;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.cast.e1_2;

/**
 * Client proxy for ICastDeviceController. Each method writes its arguments into a parcel and
 * passes it to m2 with a fixed transaction code.
 */
public final class CastDeviceControllerProxy extends com.google.android.gms.internal.cast.a_2 implements IInterface {
  CastDeviceControllerProxy(IBinder remote) {
    super(remote, "com.google.android.gms.cast.internal.ICastDeviceController");
  }

  /**
   * Transaction codes and argument order form the contract with the remote interface; changing
   * either makes the remote side read the wrong call or fields.
   */
  public final void sendMessage(DeviceControllerListener message, gh.b_2 status) {
    Parcel parcel = V();
    e1_2.e(parcel, message);
    e1_2.c(parcel, status);
    m2(18, parcel);
  }

  public final void close(gh.b_2 status) {
    Parcel parcel = V();
    e1_2.c(parcel, status);
    m2(1, parcel);
  }

  public final void requestStatus(gh.b_2 status) {
    Parcel parcel = V();
    e1_2.c(parcel, status);
    m2(19, parcel);
  }

  public final void removeChannel(String handle, gh.b_2 status) {
    Parcel parcel = V();
    parcel.writeString(handle);
    e1_2.c(parcel, status);
    m2(11, parcel);
  }

  /**
   * appId, sessionId, options and status must be written in exactly this order.
   */
  public final void launchApplication(String appId, String sessionId, yg.l0_2 options, gh.b_2 status) {
    Parcel parcel = V();
    parcel.writeString(appId);
    parcel.writeString(sessionId);
    e1_2.c(parcel, options);
    e1_2.c(parcel, status);
    m2(14, parcel);
  }

  public final void stopApplication(String sessionId, gh.b_2 status) {
    Parcel parcel = V();
    parcel.writeString(sessionId);
    e1_2.c(parcel, status);
    m2(5, parcel);
  }

  public final void sendNamespaceMessage(String namespace, String payload, long requestId, gh.b_2 status) {
    Parcel parcel = V();
    parcel.writeString(namespace);
    parcel.writeString(payload);
    // requestId is written as a 64-bit long, so the remote side must read a long here.
    parcel.writeLong(requestId);
    e1_2.c(parcel, status);
    m2(9, parcel);
  }

  public final void getStatus(gh.b_2 status) {
    Parcel parcel = V();
    e1_2.c(parcel, status);
    m2(17, parcel);
  }

  public final void addChannel(String handle, gh.b_2 status) {
    Parcel parcel = V();
    parcel.writeString(handle);
    e1_2.c(parcel, status);
    m2(12, parcel);
  }

  /**
   * sessionId goes first, then config and status; the order must match the remote reader.
   */
  public final void setVolumeStatus(String sessionId, yg.f_2 config, gh.b_2 status) {
    Parcel parcel = V();
    parcel.writeString(sessionId);
    e1_2.c(parcel, config);
    e1_2.c(parcel, status);
    m2(13, parcel);
  }
}
