/*
 * Holds an immutable pair of a client type and Android client info, with equality, hashing and
 * text output based on those two values. A nested builder collects the same two fields through
 * chained setters and turns them into an instance with build. Either field may be null, and equals
 * and hashCode treat null as a value of its own.
 */
package com.dradarex;

import com.google.android.datatransport.cct.internal.AndroidClientInfo;

final class ClientInfo extends ClientInfoBase {

  private final ClientType clientType;
  private final AndroidClientInfo androidClientInfo;

  ClientInfo(ClientType clientType, AndroidClientInfo androidClientInfo) {
    this.clientType = clientType;
    this.androidClientInfo = androidClientInfo;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ClientInfo) {
      ClientInfo that = (ClientInfo) o;
      // Two instances are equal only when both fields match pairwise; two nulls count as a match,
      // but null never matches a set value.
      return (this.clientType == null
              ? that.clientType == null
              : this.clientType.equals(that.clientType))
          && (this.androidClientInfo == null
              ? that.androidClientInfo == null
              : this.androidClientInfo.equals(that.androidClientInfo));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in turn, multiplies by 1000003 and then XORs in the field's
    // hash, using 0 for null. With both fields null this gives 1000003 squared, wrapped to int
    // range.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (clientType == null) ? 0 : clientType.hashCode();
    h$ *= 1000003;
    h$ ^= (androidClientInfo == null) ? 0 : androidClientInfo.hashCode();
    return h$;
  }

  @Override
  public AndroidClientInfo getAndroidClientInfo() {
    return androidClientInfo;
  }

  @Override
  public ClientType getClientType() {
    return clientType;
  }

  @Override
  public String toString() {
    return "ClientInfo{"
        + "clientType=" + clientType
        + ", "
        + "androidClientInfo=" + androidClientInfo
        + "}";
  }

  /**
   * Holds the two fields until build is called. Each setter returns the builder so calls can be
   * chained. build does no null check, so any field that was never set is passed on as null.
   */
  static final class ClientInfoBuilder extends Builder {

    private ClientType clientType;
    private AndroidClientInfo androidClientInfo;

    @Override
    public Builder setAndroidClientInfo(AndroidClientInfo androidClientInfo) {
      this.androidClientInfo = androidClientInfo;
      return this;
    }

    @Override
    public Builder setClientType(ClientType clientType) {
      this.clientType = clientType;
      return this;
    }

    @Override
    public ClientInfoBase build() {
      return new ClientInfo(clientType, androidClientInfo);
    }

  }

}
