/*
 * Empty package-private marker type that declares no methods.
 */
package com.dradarex;

interface DrawerEvent {
}
