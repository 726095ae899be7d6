/*
 * Stand-in for the Microsoft browser VM's permission names, used with the PolicyEngine stand-in.
 */
package com.ms.security;

public class PermissionID {

	public static final PermissionID SYSTEM = new PermissionID();
	public static final PermissionID UI = new PermissionID();
}
