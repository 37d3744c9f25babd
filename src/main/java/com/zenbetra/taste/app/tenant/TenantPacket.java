/*
 * Declares an empty tenant class with no fields or methods.
 */
package com.zenbetra.taste.app.tenant;

public class TenantPacket {
}
