// Stands in for the platform's expression types: the ones this module and the platform file use.
package com.torneno.core.expr.portable;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public final class Type {
  private static final String XSD = "http://www.w3.org/2001/XMLSchema";
  private static final Map<QName, Type> BY_QNAME = new HashMap<>();

  public static final Type BOOLEAN = new Type(new QName(XSD, "boolean"));
  public static final Type STRING = new Type(new QName(XSD, "string"));
  public static final Type INTEGER = new Type(new QName(XSD, "int"));
  public static final Type DOUBLE = new Type(new QName(XSD, "double"));
  public static final Type TIMESTAMP = new Type(new QName(XSD, "dateTime"));
  public static final Type LIST_OF_STRING = new Type(new QName(XSD, "listOfString"));
  public static final Type MAP = new Type(new QName(XSD, "map"));

  private final QName qName;

  private Type(QName qName) {
    this.qName = qName;
    BY_QNAME.put(qName, this);
  }

  public static Type getType(QName qName) {
    Type type = BY_QNAME.get(qName);
    if (type == null) {
      throw new IllegalArgumentException("Unknown type " + qName);
    }
    return type;
  }

  public Value valueOf(Object value) {
    return new Value(this, value);
  }

  @Override
  public String toString() {
    return qName.getLocalPart();
  }
}
