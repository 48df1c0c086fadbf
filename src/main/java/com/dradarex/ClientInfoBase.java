package com.dradarex;

/**
 * The client info the transport reports (client type and Android client info), as the value class
 * ClientInfo extends it.
 */
abstract class ClientInfoBase extends com.google.android.datatransport.cct.internal.ClientInfo {
}
