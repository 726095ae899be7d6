/*
 * Stand-in for the Microsoft browser VM's security policy API. Outside a browser there is no
 * permission to assert, so asserting one does nothing.
 */
package com.ms.security;

public class PolicyEngine {

	public static void assertPermission(PermissionID permission) {
	}
}
