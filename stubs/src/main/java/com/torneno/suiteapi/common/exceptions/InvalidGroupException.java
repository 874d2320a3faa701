// Stands in for the platform's InvalidGroupException.
package com.torneno.suiteapi.common.exceptions;

public class InvalidGroupException extends Exception {
  public InvalidGroupException(String message) {
    super(message);
  }
}
