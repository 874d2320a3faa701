// Stands in for the platform's ObjectNotFoundException.
package com.torneno.exceptions;

public class ObjectNotFoundException extends Exception {
  public ObjectNotFoundException(String message) {
    super(message);
  }
}
