// Stands in for the platform's PrivilegeException.
package com.torneno.suiteapi.common.exceptions;

public class PrivilegeException extends Exception {
}
